/*
 * Robolectric tests that drive MainActivity and the screens and services it opens, end to end.
 * They cover launching through the manifest's launcher intent, the flash button with its
 * permission dialogs and FlashService, the auto-dim overlay in MyService, battery broadcasts
 * feeding the battery views, the screen light and its brightness handling, and the settings and
 * app-list menus. Services never start by themselves: the app's start and stop requests are read
 * from the shadow application, and the services are then built with Robolectric controllers. The
 * static helpers are shared with CallReceiverTest, and resetStatics must run before each test
 * because the services and the receiver keep static flags.
 */
package com.eltaria.flash.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    /** The services' and the receiver's static flags outlive a test. */
    static void resetStatics() {
        FlashService.running = false;
        FlashService.setBlinkMode(false);
        // MyService and PhoneStateReceiver fields are set through reflection; lastState idle and
        // hadIncomingCall false make the receiver start as if no call had happened.
        ReflectionHelpers.setStaticField(MyService.class, "running", false);
        ScreenLightService.setRunning(false);
        ReflectionHelpers.setStaticField(PhoneStateReceiver.class, "lastState", TelephonyManager.CALL_STATE_IDLE);
        ReflectionHelpers.setStaticField(PhoneStateReceiver.class, "hadIncomingCall", false);
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER intent. */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // If the manifest declares no launcher activity, info is null and the next line throws.
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, info.activityInfo.name);
        // setup takes the activity through create, start and resume; running the looper afterwards
        // lets work it posted finish before the test looks.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static void withCameraFlash() {
        // The flash feature flag and a camera registered at id 0 are both set, so the app sees a
        // flash and a camera can be opened.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /** Creates the FlashService that the app asked to start next, as the system would. */
    static ServiceController<FlashService> startedFlashService() {
        // Each call takes the next recorded start request, so two calls in a row return two
        // different requests.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FlashService.class.getName(), started.getComponent().getClassName());
        // Only onCreate runs here; onStartCommand is not called, so these tests see what the
        // service does when it is created.
        return Robolectric.buildService(FlashService.class, started).create();
    }

    static Camera camera(FlashService service) {
        // The service's camera field is private and is read through reflection.
        return ReflectionHelpers.getField(service, "camera");
    }

    /** The answer that the permission dialog gives back for the camera. */
    private static Intent cameraAnswer(int result) {
        // The names and results arrays are parallel, so the single result applies to the camera
        // permission.
        return new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
    }

    private static int backgroundRes(View view) {
        // The resource id the background drawable was created from, which tells the selected and
        // plain button drawables apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Before
    public void setUp() {
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted by default; tests that need the permission dialogs deny
        // them again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void launcherIntentOpensMainScreen() {
        MainActivity activity = launch().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The title display flag is cleared, so the action bar shows no title.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertNotNull(toolbar.getMenu().findItem(R.id.myapps));
        assertNotNull(toolbar.getMenu().findItem(R.id.preferences));
        assertEquals("\uf011", ((Button) activity.findViewById(R.id.btflashlight)).getText().toString());
        assertEquals("\uf10b", ((Button) activity.findViewById(R.id.btScreenLight)).getText().toString());
        assertNotNull(activity.batteryPercentText);
        assertNotNull(activity.batteryTempText);
        assertNotNull(activity.batteryView);
        // This device has no camera flash, so the screen light opens at once.
        assertEquals(ScreenLightActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flashButtonTogglesTorchThroughFlashService() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkbox_shownotification", false).commit();
        // With both permissions denied, the first click has to ask for them before anything else.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        withCameraFlash();
        MainActivity activity = launch().get();
        Button button = activity.findViewById(R.id.btflashlight);

        button.performClick();
        // The phone-state permission shows up as a recorded permission request, while the camera
        // request shows up as a started activity for result.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        // The user grants the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, cameraAnswer(PackageManager.PERMISSION_GRANTED));
        ServiceController<FlashService> service = startedFlashService();
        Camera camera = camera(service.get());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.bt_state_selected, backgroundRes(button));

        button.performClick();
        // The second click only asks for the stop; destroy then plays the system's part and ends
        // the service.
        assertEquals(FlashService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // After destroy, the torch is off and the camera has been released.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(R.drawable.bt_state, backgroundRes(button));
    }

    @Test
    public void cameraAnswerTurnsFlashOnOnlyWhenGrantedAfterATap() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        withCameraFlash();
        MainActivity activity = launch().get();
        // Granted in the dialog that onResume shows, with no tap: the flash stays off.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, cameraAnswer(PackageManager.PERMISSION_GRANTED));
        // A grant with no preceding tap starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
        // Denied after a tap: the tap's own start is the only one.
        activity.findViewById(R.id.btflashlight).performClick();
        asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, cameraAnswer(PackageManager.PERMISSION_DENIED));
        // After a tap whose camera request is then denied, exactly one FlashService start is
        // recorded, from the tap itself.
        assertEquals(FlashService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void autoDimAsksForOverlayThenAddsItAndFlashOffRemovesIt() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkbox_autodim", true).commit();
        withCameraFlash();
        MainActivity activity = launch().get();
        Button button = activity.findViewById(R.id.btflashlight);

        // With auto-dim on, the click first asks for the overlay permission through the system
        // settings screen.
        button.performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // Even a cancelled overlay answer leads to FlashService being started first and MyService
        // next, in that order.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals(FlashService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent overlay = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), overlay.getComponent().getClassName());
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, overlay).create();
        // Extracting the window manager's shadow gives the list of views the service added.
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        View overlayView = ReflectionHelpers.getField(service.get(), "overlayView");
        assertTrue(windowManager.getViews().contains(overlayView));
        // The overlay's layout params turn the button backlight fully off.
        assertEquals(0f, ((WindowManager.LayoutParams) overlayView.getLayoutParams()).buttonBrightness, 0f);

        button.performClick();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Destroying MyService removes its overlay view from the window manager.
        assertFalse(windowManager.getViews().contains(overlayView));
    }

    @Test
    public void autoFlashSettingTurnsFlashOnAtLaunch() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkbox_autoflashlight", true).commit();
        withCameraFlash();
        MainActivity activity = launch().get();
        // The saved setting alone starts FlashService at launch, with no click, and the button is
        // shown selected.
        assertEquals(FlashService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.bt_state_selected, backgroundRes(activity.findViewById(R.id.btflashlight)));
    }

    @Test
    public void savedFlashStateTurnsFlashOnAgain() {
        withCameraFlash();
        ActivityController<MainActivity> controller = launch();
        controller.get().findViewById(R.id.btflashlight).performClick();
        // Earlier start requests are cleared so that the next one can only come from the recreated
        // activity restoring its saved state.
        shadowOf(app).clearStartedServices();
        controller.recreate();
        assertEquals(FlashService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static Intent battery(int level, int tenthsOfDegree) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra("level", level).putExtra("temperature", tenthsOfDegree);
    }

    @Test
    public void batteryBroadcastFillsTheBatteryViews() {
        // The sticky broadcast is already there when the activity registers its receiver, so the
        // launch shows the 30.0 °C reading and its text color serves as the baseline.
        app.sendStickyBroadcast(battery(90, 300));
        MainActivity activity = launch().get();
        int color = activity.batteryTempText.getCurrentTextColor();
        // 372 tenths of a degree shows as "37.2 °C", and that temperature keeps the baseline
        // color.
        app.sendBroadcast(battery(80, 372));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("80%", activity.batteryPercentText.getText().toString());
        assertEquals("37.2 °C", activity.batteryTempText.getText().toString());
        assertEquals(color, activity.batteryTempText.getCurrentTextColor());
        // The battery view's level and charging fields are private and read through reflection.
        assertEquals(80, (int) ReflectionHelpers.getField(activity.batteryView, "level"));
        assertTrue((Boolean) ReflectionHelpers.getField(activity.batteryView, "charging"));

        // With 20 px of left padding, a 220×100 view has a body from 20 to 200; the green bar
        // starts 10 px inside it and fills 80% of the 160 px between the insets.
        activity.batteryView.setPadding(20, 0, 0, 0);
        activity.batteryView.layout(0, 0, 220, 100);
        final List<Rect> bars = new ArrayList<>();
        activity.batteryView.draw(new Canvas() {
            @Override
            public void drawRect(Rect rect, Paint paint) {
                if (paint.getColor() == Color.GREEN) bars.add(new Rect(rect));
            }
        });
        // 20 + 10 gives the left edge 30, 80% of 160 is 128, so the right edge is 30 + 128 = 158;
        // 10 and 90 are the vertical insets of the 100 px height.
        assertEquals(Arrays.asList(new Rect(30, 10, 158, 90)), bars);
    }

    @Test
    public void temperatureTurnsOrangeAbove45AndRedAbove50() {
        MainActivity activity = launch().get();
        // 472 tenths is 47.2 °C, above 45, which gives orange; 512 tenths below is 51.2 °C, above
        // 50, which gives red.
        app.sendBroadcast(battery(50, 472));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.parseColor("#FF7F00"), activity.batteryTempText.getCurrentTextColor());
        app.sendBroadcast(battery(50, 512));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, activity.batteryTempText.getCurrentTextColor());
    }

    @Test
    public void screenLightButtonOpensFullBrightWhiteLight() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Write-settings access is refused through app ops, so the screen light has to ask for it.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // A device always has a brightness setting; Robolectric's settings start empty.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        MainActivity activity = launch().get();
        // Without a flash camera the launch already opened the screen light, so that request is
        // cleared to leave only the one the button makes.
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.btScreenLight).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLightActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ScreenLightActivity> controller = Robolectric.buildActivity(ScreenLightActivity.class, intent).setup();
        ScreenLightActivity light = controller.get();
        Intent asked = shadowOf(light).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        // While the permission is missing, the window brightness is -1, meaning the window follows
        // the system brightness.
        assertEquals(-1f, light.getWindow().getAttributes().screenBrightness, 0f);
        // Access is allowed before the answer is delivered, so even a cancelled answer finds the
        // permission in place and full window brightness follows.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(light).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals(1f, light.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(Color.WHITE, ((ColorDrawable) light.findViewById(R.id.lightscreen).getBackground()).getColor());

        controller.pause().stop();
        // Stopping the light activity produces a stop request for ScreenLightService.
        assertEquals(ScreenLightService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The light forces manual brightness while it is shown and gives the mode back at the end.
        controller.destroy();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void screenLightRaisesWindowBrightnessWhenTheSettingsStepFails() {
        // No brightness is stored here, so reading it throws inside the settings step.
        ScreenLightActivity light = Robolectric.buildActivity(ScreenLightActivity.class).setup().get();
        // The window still reaches full brightness when the settings step throws.
        assertEquals(1f, light.getWindow().getAttributes().screenBrightness, 0f);
    }

    /** Picks an options-menu item on the main screen and starts the screen it asks for. */
    private <T extends Activity> T openFromMenu(int item, Class<T> screen) {
        MainActivity activity = launch().get();
        // Clears the screen light that the launch opened, so the next started activity is the one
        // the menu item asks for.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(item);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void settingsMenuShowsTheFourCheckBoxes() {
        MyPreferenceActivity settings = openFromMenu(R.id.preferences, MyPreferenceActivity.class);
        // The looper runs so that the fragment transaction commits and the fragment can be found.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof SettingsFragment);
        for (String key : Arrays.asList("checkbox_preference", "checkbox_autodim", "checkbox_autoflashlight", "checkbox_shownotification")) {
            assertTrue(key, fragment.findPreference(key) instanceof CheckBoxPreference);
        }
        ((CheckBoxPreference) fragment.findPreference("checkbox_autodim")).setChecked(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("checkbox_autodim", false));
    }

    @Test
    public void myAppsMenuListsSevenEntriesAndOpensTheTappedOne() {
        MyAppsActivity apps = openFromMenu(R.id.myapps, MyAppsActivity.class);
        ListView list = apps.findViewById(R.id.listv1);
        assertEquals(7, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Compass", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Accurate compass with Google Map", ((TextView) row.findViewById(R.id.txt_status)).getText().toString());

        // Tapping a row opens a VIEW intent whose data is the URL of the matching entry.
        shadowOf(list).performItemClick(0);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(((ListEntry) apps.items.get(0)).getUrl(), view.getDataString());
    }

    @Test
    public void shortNumericStatusShowsItsLabel() {
        ArrayList<ListEntry> entries = new ArrayList<>();
        // The short numeric status "3" is shown in the row as the label "High" rather than as the
        // digit.
        entries.add(new ListEntry("App", "3"));
        MemoryListAdapter adapter = new MemoryListAdapter(app, R.layout.mem_list_layout, R.id.txt_name, entries);
        View row = adapter.getView(0, null, null);
        assertEquals("High", ((TextView) row.findViewById(R.id.txt_status)).getText().toString());
    }
}
