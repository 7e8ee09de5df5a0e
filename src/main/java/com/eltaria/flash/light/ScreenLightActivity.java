/*
 * Shows a full-screen panel in the colour saved under screenlight_color and brightens the screen,
 * first asking for write-settings access on Android M and above when it is missing.
 * FinishOnActionReceiver is registered from onResume to onStop and finishes the activity on
 * actionName; onStop also clears ScreenLightService's running flag and stops that service.
 */
package com.eltaria.flash.light;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ScreenLightActivity extends AppCompatActivity {

    private int savedBrightness;
    /**
     * The brightness mode found before setMaxBrightness forced it to manual, given back in
     * onDestroy; -1 while nothing was forced.
     */
    private int savedBrightnessMode = -1;
    private Window window;
    private ContentResolver contentResolver;
    /**
     * Matched in onActivityResult to know the result comes from the write-settings screen.
     */
    private int requestCode = 123; // Any value

    private RelativeLayout screenLayout;
    /**
     * Must equal the action ScreenLightService broadcasts from onDestroy, or that broadcast never
     * finishes the activity.
     */
    String actionName = "ScreenLightAction";
    private BroadcastReceiver receiver;

    /**
     * Raises this window's brightness, which needs no permission, then writes the system settings,
     * which need write access. An exception there, such as a refused write, is printed, and then
     * the running flag is not changed.
     */
    private void setMaxBrightness() {
        try {
            WindowManager.LayoutParams params = window.getAttributes();
            // Window brightness ranges from 0 to 1, so 1 is full brightness for this window only.
            params.screenBrightness = 1;

            window.setAttributes(params);

            int brightnessMode = Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            // Force auto brightness mode off
            Settings.System.putInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            // Stored only after the manual write succeeded, so a refused write leaves -1 and
            // onDestroy writes nothing.
            savedBrightnessMode = brightnessMode;
            // Get current brightness level values
            savedBrightness = Settings.System.getInt(
                    contentResolver, Settings.System.SCREEN_BRIGHTNESS);

            // Writes back the level just read, so the system level stays as it was; the window
            // setting gives the brightness.
            Settings.System.putInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS,
                    savedBrightness);

            ScreenLightService.setRunning(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs setMaxBrightness only for a canceled result of request 123; a write still refused
        // there is caught inside it.
        if (requestCode == this.requestCode && resultCode == RESULT_CANCELED) {
            setMaxBrightness();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new FinishOnActionReceiver(ScreenLightActivity.this);
        window = getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_screen_light);
        screenLayout = (RelativeLayout) findViewById(R.id.lightscreen);

        contentResolver = getContentResolver();

        // The non-short-circuit & still evaluates checkSelfPermission on older versions, but the
        // result is true only on M or later, so canWrite, added in M, is only reached there.
        boolean permissionMissing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED;

        if (permissionMissing) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                // Closes open system dialogs such as the notification shade before the settings
                // screen opens.
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + this.getPackageName()));
                startActivityForResult(intent, this.requestCode);
            } else {
                setMaxBrightness();
            }
        } else {
            setMaxBrightness();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter(actionName));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ScreenLightActivity.this);
        int defaultColor = 0xFFFFFFFF;
        // Default white 0xFFFFFFFF becomes "ffffffff", parsed as "#ffffffff".
        int color = prefs.getInt("screenlight_color", defaultColor);

        screenLayout.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(color)));
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregistering before stopping the service means its finishing broadcast no longer
            // reaches this activity; unregistering a receiver that is not registered throws, which
            // the catch prints.
            if (receiver != null)
                unregisterReceiver(receiver);
            ScreenLightService.setRunning(false);
            stopService(new Intent(ScreenLightActivity.this, ScreenLightService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Gives back the brightness mode that setMaxBrightness forced to manual.
        if (savedBrightnessMode != -1)
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
        super.onDestroy();
    }

}
