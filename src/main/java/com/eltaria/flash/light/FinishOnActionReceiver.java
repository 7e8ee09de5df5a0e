/*
 * Finishes the ScreenLightActivity it was built with when a broadcast carries that activity's
 * actionName, which ScreenLightService sends from onDestroy; every broadcast it receives is also
 * logged at error level with that name.
 */
package com.eltaria.flash.light;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class FinishOnActionReceiver extends BroadcastReceiver {
    private ScreenLightActivity activity;
    FinishOnActionReceiver(ScreenLightActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(this.activity.actionName)) {
            this.activity.finish();
        }

        Log.e("action", this.activity.actionName);

    }
}
