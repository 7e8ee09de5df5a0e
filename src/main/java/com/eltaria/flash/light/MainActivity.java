/*
 * Main screen of the flashlight, with a toggle button for the camera torch, a button for the
 * screen light, a battery view kept in step with the charging state, and a persistent
 * notification. Turning the flash on starts FlashService. When the auto-dim setting is on, it also
 * starts the MyService overlay, first sending the user to the overlay permission screen on Android
 * 6.0 and later when needed. Both services expose static running flags that this class reads to
 * decide whether to start or stop them. The flashOn flag is saved across recreation and restored
 * in onCreate.
 */
package com.eltaria.flash.light;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    private Button flashButton;
    /**
     * Created once in onCreate and reused for every register in onResume and unregister in
     * onPause.
     */
    private BatteryReceiver batteryReceiver;
    private SharedPreferences prefs;
    /**
     * Whether the flash should be on at start. It is read from checkbox_autoflashlight in
     * onCreate, saved in onSaveInstanceState and checked after the camera permission result.
     */
    boolean flashOn = false;
    TextView batteryPercentText;
    TextView batteryTempText;
    BatteryView batteryView;

    private void stopMyService()
    {
        stopService(new Intent(this, MyService.class));
    }

    private void startMyService()
    {
        startService(new Intent(this, MyService.class));
    }

    public final void openScreenLight()
    {
        Intent intentScreen = new Intent(this, ScreenLightActivity.class);
        startActivity(intentScreen);
    }

    public final void requestPermissions()
    {
        // Camera (code 13) and phone state (code 14) are requested separately. Runtime checks
        // apply only on Android 6.0 and later; earlier versions grant permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                & ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    13);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                & ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    14);
        }

    }
    public final void turnOffFlash()
    {
        try
        {
            // Resets the button to its off background first. Any exception from the service calls
            // is printed and swallowed.
            flashButton.setText("\uf011");
            flashButton.setBackgroundResource(R.drawable.bt_state);
            if (FlashService.isRunning())
            {
                Intent service = new Intent(this, FlashService.class);
                // The flag is cleared before stopService so callers checking isRunning see the
                // flash as off at once.
                FlashService.setRunning(false);
                stopService(service);
            }

            if(MyService.isRunning())
            {
                stopMyService();
            }

        }
        catch (Exception x)
        {
            x.printStackTrace();
        }
    }

    public final void turnOnFlash()
    {
        // The overlay is handled first. With auto-dim on, MyService is started if it is not
        // running; with auto-dim off, a running overlay is stopped.
        if(prefs.getBoolean("checkbox_autodim", false))
        {
            if(!MyService.isRunning())
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // Without overlay permission the system settings screen is opened; request
                    // code 1234 is matched in onActivityResult.
                    if (!Settings.canDrawOverlays(this))
                    {
                        // Start activity to ask for permission
                        Intent overlayPermission = new Intent(
                                android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(overlayPermission, 1234);
                    }
                    else
                    {
                        // Permission granted, service can be started
                        startMyService();
                    }
                }
                else
                {
                    startMyService();
                }
            }
        }
        else
        {
            if(MyService.isRunning())
            {
                stopMyService();
            }
        }

        try
        {
            flashButton.setText("\uf011");
            flashButton.setBackgroundResource(R.drawable.bt_state_selected);
            Intent serviceIntent = new Intent(this,FlashService.class);
            // startService is skipped when the static flag says the service already runs.
            if (!FlashService.isRunning())
            {
                startService(serviceIntent);
            }
        }
        catch (Exception x)
        {
            // The button already shows the on state here; on failure only a running FlashService
            // is stopped.
            Log.e("MainActivity", "Error: " + x.getMessage());

            if (FlashService.isRunning())
            {
                Intent service = new Intent(this, FlashService.class);
                stopService(service);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result of the overlay permission screen opened in turnOnFlash; only RESULT_CANCELED
        // leads to starting the overlay service here.
        if (requestCode == 1234)
        {
            if (resultCode == RESULT_CANCELED)
            {
                startMyService();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The font is loaded from assets and applied to both buttons, so their single-character
        // labels are drawn with it.
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "fontawesome-webfont.ttf");

        Button btScreenLight = (Button) findViewById(R.id.btScreenLight);
        btScreenLight.setTypeface(font);
        btScreenLight.setText("\uf10b");
        btScreenLight.setOnClickListener(new OpenScreenLightListener(this));

        // Get the ActionBar here to configure the way it behaves.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        batteryReceiver = new BatteryReceiver(this);

        batteryPercentText = (TextView) findViewById(R.id.txtBatteryPer);
        batteryTempText = (TextView) findViewById(R.id.txtBatteryTemp);

        flashButton = (Button) findViewById(R.id.btflashlight);
        flashButton.setTypeface(font);
        flashButton.setText("\uf011");

        // Check preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // On devices without a flash the screen light activity opens instead, and no flash state
        // is restored.
        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
        {
            flashOn = prefs.getBoolean("checkbox_autoflashlight", false);

            boolean restoredFlashState = false;
            if (savedInstanceState != null)
            {
                restoredFlashState = savedInstanceState.getBoolean("flashOn");
            }

            // The flash is restarted if either the auto-flash preference or the saved state asks
            // for it. Turning off first clears the button and any running services.
            if(flashOn|| restoredFlashState)
            {
                try
                {
                    turnOffFlash();
                    turnOnFlash();
                }
                catch (Exception x)
                {
                    x.printStackTrace();
                }
                if (FlashService.isRunning())
                {
                    FlashService.setRunning(false);
                }
            }
        }
        else
        {
            openScreenLight();
        }

        flashButton.setOnClickListener(new FlashToggleListener(this));

        batteryView = (BatteryView) findViewById(R.id.batteryview);

        try
        {
            boolean isCharging;
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver returns the last sticky battery broadcast without
            // subscribing. If there is none, the null intent throws, and the catch leaves the
            // view's charging state as it was.
            Intent batteryStatus = getApplicationContext().registerReceiver(null, iFilter);

            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Both charging and full count as charging, so a full battery that is still plugged in
            // shows the bolt.
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL;
            batteryView.setCharging(isCharging);
        }
        catch (Exception x)
        {
            x.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public void onDestroy()
    {
        // Only the overlay service is stopped here; FlashService keeps running, so the torch can
        // outlive the activity.
        if(MyService.isRunning())
        {
            stopMyService();
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Unhandled item ids fall through to the superclass.
    	switch (item.getItemId())
    	{
            case R.id.myapps:
                Intent i = new Intent(this, MyAppsActivity.class);
                startActivity(i);
                return true;
            case R.id.preferences:
		    	Intent intent = new Intent(this, MyPreferenceActivity.class);
		        intent.putExtra("nightModeOn", false);
		        startActivity(intent);
		        return true;
	    }
    	
    	return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch keeps that from crashing onPause.
            if(batteryReceiver != null)
                unregisterReceiver(batteryReceiver);
        }
        catch (Exception x)
        {
            x.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 13 (camera) is acted on: a grant turns on a flash that was asked for.
        switch (requestCode)
        {
            case 13:
                if (flashOn && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    turnOnFlash();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listen for battery status changes

        this.registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // checkbox_shownotification defaults to true, so the notification is posted again on every
        // resume unless the user turns it off.
        boolean showNotification = prefs.getBoolean("checkbox_shownotification", true);
        if(showNotification)
        {
            // Requested from here, so permissions are asked for again on each resume until they
            // are granted.
            requestPermissions();

            try
            {
                // Notification Code
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Notification notification = new Notification(R.mipmap.ic_launcher, null, System.currentTimeMillis());

                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.mynotification);

                Intent notificationIntent = new Intent(this, MainActivity.class);
                // Tapping the notification body reopens this activity.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                notification.contentView = contentView;

                notification.contentIntent = contentIntent;
                // FLAG_NO_CLEAR keeps the notification from being removed when the user clears all
                // notifications.
                notification.flags |= Notification.FLAG_NO_CLEAR;

                Intent flashoff = new Intent(this, FlashReceiver.class);
                // Both broadcast PendingIntents use request code 0 but target different receiver
                // classes, so they stay distinct. The flash button toggles FlashService through
                // FlashReceiver.
                PendingIntent flashOpen = PendingIntent.getBroadcast(this, 0, flashoff, 0);
                contentView.setOnClickPendingIntent(R.id.closeOnFlash, flashOpen);

                Intent screenlightoff = new Intent(this, ScreeLightReceiver.class);
                PendingIntent screenlightOpen = PendingIntent.getBroadcast(this, 0, screenlightoff, 0);
                contentView.setOnClickPendingIntent(R.id.closeOnScreenLight, screenlightOpen);

                // Notification id
                manager.notify(121, notification);
            }
            catch (Exception x)
            {
                x.printStackTrace();
            }
        }
        else
        {
            try
            {
                // Notification id
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Uses the same id 121 as the posted notification, so this removes it when the
                // setting is off.
                manager.cancel(121);
            }
            catch (Exception x)
            {
                x.printStackTrace();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putBoolean("flashOn", flashOn);
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onStart() {super.onStart();}

}
