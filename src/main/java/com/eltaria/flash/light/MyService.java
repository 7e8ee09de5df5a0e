/*
 * Service that lays a translucent full-screen overlay window over everything to dim the screen.
 * onCreate builds the window parameters, sets the button backlight from the checkbox_autodim
 * setting, inflates the overlay layout and adds it; onDestroy removes it. A static running flag,
 * set at the end of onCreate, tells MainActivity whether the service is up.
 */
package com.eltaria.flash.light;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class MyService extends Service
{
    private WindowManager windowManager;
    private View overlayView;

    private static boolean running = false;
    /**
     * Read by MainActivity to decide between starting and stopping this service.
     */
    public static boolean isRunning() { return running; };

    private WindowManager.LayoutParams layoutParams;

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // MATCH_PARENT in both directions with FLAG_LAYOUT_IN_SCREEN covers the whole screen.
        // FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE pass touches and key input through to whatever
        // lies underneath.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);

        // Window alpha 0.8 makes the overlay 80% opaque, so the content below shows through
        // faintly.
        layoutParams.alpha = 0.8f;

        boolean autoDimFeature = sharedPref.getBoolean("checkbox_autodim", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
                // use low brightness feature
            if(autoDimFeature)
            {
                // 0 turns the button backlight off while the window is shown; -1 leaves the
                // system's own button brightness in effect.
                layoutParams.buttonBrightness = 0f;
            }
            else
            {
                // disable the low brightness feature
                layoutParams.buttonBrightness = -1;
            }
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        overlayView = inflater.inflate(R.layout.overlay, null);
        // A failed addView, for example without overlay permission, is printed instead of crashing
        // the service.
        try
        {
            windowManager.addView(overlayView, layoutParams);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        running = true;
    }

    @Override
    public void onDestroy()
    {
        // The null checks and the catch let onDestroy finish even if onCreate never got as far as
        // adding the view.
        if(windowManager != null)
        {
            if(overlayView != null)
            {
                try
                {
                    windowManager.removeView(overlayView);
                }
                catch (Exception x)
                {

                }
            }
        }
        stopForeground(true);
        running = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after its process is killed, which
        // runs onCreate again and re-adds the overlay.
        return START_STICKY;
    }


}
