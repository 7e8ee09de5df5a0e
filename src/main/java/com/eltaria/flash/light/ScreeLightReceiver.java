/*
 * Toggles the screen light by stopping ScreenLightService when it reports running, else stopping
 * then starting it.
 */
package com.eltaria.flash.light;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreeLightReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent sintent = new Intent(context, ScreenLightService.class);

        if (ScreenLightService.isRunning()) {
            context.stopService(sintent);
        } else {
            // Stopping first makes the start create a new service, so onCreate runs and opens the
            // activity.
            context.stopService(sintent);
            context.startService(sintent);
        }
    }
}
