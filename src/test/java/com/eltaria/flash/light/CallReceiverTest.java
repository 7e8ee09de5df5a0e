/*
 * Robolectric tests for how phone-state broadcasts and the blink setting drive FlashService. A
 * ringing call starts the service and makes the torch blink, idle after ringing stops it, and
 * going off-hook stops it once with no further start or stop when the line later goes idle. Each
 * test clears static flags and gives the device a flash camera through MainActivityTest helpers,
 * then sends broadcasts and runs the main looper so the receiver acts before any assertion.
 * Blinking is checked by polling the service's camera flash mode from the test thread while the
 * blinking runs on another thread.
 */
package com.eltaria.flash.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        // Statics are reset first, so a flag left by an earlier test cannot change how the
        // receiver treats the first broadcast.
        MainActivityTest.resetStatics();
        MainActivityTest.withCameraFlash();
        app = RuntimeEnvironment.getApplication();
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // Running the main looper delivers the broadcast, so any start or stop request the
        // receiver makes is recorded before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the torch goes both on and off within two seconds. */
    private static boolean blinks(FlashService service) throws InterruptedException {
        Camera camera = MainActivityTest.camera(service);
        Set<String> seen = new HashSet<>();
        // At most 200 polls of 10 ms, i.e. two seconds; the loop ends early once both torch and
        // off have been seen, and any other flash mode is ignored.
        for (int i = 0; i < 200 && seen.size() < 2; i++) {
            String mode = camera.getParameters().getFlashMode();
            if (mode.equals(Camera.Parameters.FLASH_MODE_TORCH) || mode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                seen.add(mode);
            }
            Thread.sleep(10);
        }
        return seen.size() == 2;
    }

    @Test
    public void blinkSettingBlinksTheFlash() throws InterruptedException {
        // commit writes the preference at once, so it is already set when the click below reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkbox_preference", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // The click only records a start request; startedFlashService then creates the service
        // from that request.
        MainActivityTest.launch().get().findViewById(R.id.btflashlight).performClick();
        ServiceController<FlashService> service = MainActivityTest.startedFlashService();
        assertTrue(blinks(service.get()));
        service.destroy();
    }

    @Test
    public void ringingBlinksTheFlashAndAMissedCallStopsIt() throws InterruptedException {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        ServiceController<FlashService> service = MainActivityTest.startedFlashService();
        assertTrue(blinks(service.get()));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // An idle state right after ringing with no off-hook in between counts as a missed call
        // and produces a stop request for FlashService.
        assertEquals(FlashService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(FlashService.isRunning());
        service.destroy();

        // A second call rings at once: the first blink thread wakes and goes on with the stopped
        // service, whose camera is gone. Its "Camera is busy" toast must not kill that thread.
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The previous default handler is kept so the finally block can restore it; meanwhile
        // uncaught exceptions from any thread are collected instead of being reported.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            phoneState(TelephonyManager.EXTRA_STATE_RINGING);
            ServiceController<FlashService> again = MainActivityTest.startedFlashService();
            // The pause gives the first blink thread time to wake and run against the stopped
            // service.
            Thread.sleep(150);
            again.destroy();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // On failure the message lists the collected exceptions.
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void answeredCallStopsTheFlashOnceAndIdleThenDoesNothing() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        ServiceController<FlashService> service = MainActivityTest.startedFlashService();
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(FlashService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // Both null shows that idle after an answered call neither stops nor starts a service a
        // second time.
        assertNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
