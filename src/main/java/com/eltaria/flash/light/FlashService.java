/*
 * Service that drives the camera flash through the legacy Camera API. onCreate opens the camera
 * and then either starts a FlashPatternTask thread or lights the torch steadily, depending on the
 * static blink flag or the checkbox_preference setting. onDestroy turns the torch off and releases
 * the camera. The static running and blinkMode flags are shared with the activity and receivers,
 * which read running to choose between starting and stopping and clear it before calling
 * stopService.
 */
package com.eltaria.flash.light;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class FlashService extends Service
{
	private Camera camera;
	/**
	 * Static, so it outlives any single service instance within the process; onCreate sets up the
	 * camera only while it is false.
	 */
	static boolean running = false;
	private static boolean blinkMode = false;
	private Camera.Parameters cameraParams;

	private void startBlink(long period)
	{
		// The task runs on its own thread and receives this service and the period.
		new Thread(new FlashPatternTask(this, period)).start();
	}
	
	public static void setBlinkMode(boolean state)
	{
		blinkMode = state;
	}
	public static boolean isRunning()
	{
		return  running;
	}

	public static void setRunning(boolean state)
	{
		running = state;
	}

	/**
	 * Torch mode takes effect with the preview started. A RuntimeException, e.g. camera in use,
	 * shows a toast instead of crashing. The toast goes through the main thread, because the blink
	 * thread calls this too.
	 */
	public final void turnOn()
	{
		try
		{
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(cameraParams);
			camera.startPreview();
		}
		catch(RuntimeException e)
		{
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, "Camera is busy", Toast.LENGTH_SHORT).show());
		}
	}
	public final void turnOff()
	{
		try
		{
			// Guarded so onDestroy can call this even when Camera.open failed and left camera
			// null.
			if (camera != null)
			{
				cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(cameraParams);
				camera.stopPreview();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();

		if(!running)
		{
			if (camera == null) 
			{
				try 
				{
					camera = Camera.open();
					cameraParams = camera.getParameters();
				}
				catch(RuntimeException e)
				{
					Toast.makeText(this, "Camera is busy", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				camera.release();
			}

			running = true;

			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences( this.getApplicationContext());
			boolean isChecked = sharedPref.getBoolean("checkbox_preference", false);

			// Blink mode set by an incoming call takes precedence over the preference, and both
			// blink cases use period 50.
			if(blinkMode)
			{
				startBlink(50);
			}
			else
			{
				if(isChecked)
				{
					startBlink(50);
				}
				else
				{
					turnOn();
				}
			}
		}
	}
	
	@Override
    public void onDestroy() {
		
		// The order matters: the torch is switched off while the camera is still held, then the
		// camera is released and nulled so no later turnOff touches a released camera.
		running = false;
		turnOff();
		if (camera != null) 
        {
            camera.release();
            camera = null;
        }
        
        super.onDestroy();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service if its process is killed. Repeated
		// startService calls land here and change nothing.
		return START_STICKY;
	}
	
}
