/*
 * Robolectric tests for the app's persistent notification: its remote-view buttons start the flash
 * service, start and then stop the screen-light service, and open and later finish the
 * screen-light activity, while turning the notification setting off removes it. Each test resets
 * the shared statics, grants camera and phone-state permissions, and reads notification 121 from
 * the shadow notification manager.
 */
package com.eltaria.flash.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        // Statics are reset first so state left by an earlier test cannot change what this one
        // observes.
        MainActivityTest.resetStatics();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void tap(View view) {
        view.performClick();
        // Idling the main looper runs any work the click posted before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationButtonsToggleFlashAndScreenLight() {
        MainActivityTest.withCameraFlash();
        MainActivity activity = MainActivityTest.launch().get();
        // Starts recorded during launch are cleared so the later getNext calls see only what the
        // taps cause.
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
        Notification notification = shadowOf(manager).getNotification(121);
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        // The notification's remote views are inflated into a real view tree so their buttons can
        // be clicked like ordinary views.
        View buttons = notification.contentView.apply(app, new FrameLayout(app));

        tap(buttons.findViewById(R.id.closeOnFlash));
        MainActivityTest.startedFlashService();
        // Turning the flash on from the main screen keeps the torch that the notification lit.
        tap(activity.findViewById(R.id.btflashlight));
        // No stopped service is recorded, so the flash service lit from the notification stays
        // running.
        assertNull(shadowOf(app).getNextStoppedService());

        tap(buttons.findViewById(R.id.closeOnScreenLight));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenLightService.class.getName(), started.getComponent().getClassName());
        // Only create is run, so the later destroy is what drives the service's teardown.
        ServiceController<ScreenLightService> service = Robolectric.buildService(ScreenLightService.class, started).create();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLightActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<ScreenLightActivity> light = Robolectric.buildActivity(ScreenLightActivity.class, opened).setup();

        // A second tap on the same button toggles the screen light off again.
        tap(buttons.findViewById(R.id.closeOnScreenLight));
        assertEquals(ScreenLightService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(light.get().isFinishing());
    }

    @Test
    public void notificationSettingOffCancelsIt() {
        ActivityController<MainActivity> controller = MainActivityTest.launch();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkbox_shownotification", false).commit();
        // Pause and resume make the activity read the changed preference again.
        controller.pause().resume();
        assertNull(shadowOf(manager).getNotification(121));
    }
}
