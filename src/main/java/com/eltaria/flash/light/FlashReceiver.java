/*
 * Broadcast receiver that toggles FlashService: it stops the service if the static running flag is
 * set and starts it otherwise. MainActivity's notification wires its flash button to this
 * receiver.
 */
package com.eltaria.flash.light;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FlashReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent service = new Intent(context, FlashService.class);
        if(FlashService.isRunning())
        {
            FlashService.setRunning(false);
            context.stopService(service);
        }
        else
        {
            context.startService(service);
        }
    }

}
