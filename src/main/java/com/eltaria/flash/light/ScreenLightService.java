/*
 * Opens ScreenLightActivity once and, when destroyed, broadcasts ScreenLightAction so that
 * activity finishes; the static running flag is shared with the activity and ScreeLightReceiver.
 */
package com.eltaria.flash.light;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ScreenLightService extends Service {

    private String action = "ScreenLightAction";
    private static boolean running = false;

    public static void setRunning(boolean running) {
        ScreenLightService.running = running;
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (!running) {

            // Set before launching, so another create while the flag is true opens no second
            // activity.
            running = true;

            try {
                Intent sintent = new Intent(this, ScreenLightActivity.class);
                // Needed to start an activity from a service context, which has no task of its
                // own.
                sintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(sintent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onDestroy() {
        running = false;
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if it kills it while started.
        return START_STICKY;
    }
}
