package com.eltaria.flash.light;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Turns phone-state broadcasts into ringing, active and missed-call callbacks for subclasses to
 * override.
 */
public abstract class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Static, so state carries across the new receiver instance each broadcast gets, within one
     * process.
     */
    private static boolean hadIncomingCall;
    private static int lastState = 0;
    public PhoneStateReceiver() {
    }

    protected void onRinging(Context context) {
    }

    protected void onCallActive(Context context) {
    }

    protected void onMissedCall(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 idle, 1 ringing, 2 off-hook. Unrecognised state strings count as idle.
        int state = 0;
        String stateStr = intent.getExtras().getString("state");
        if(!stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                state = 2;
            } else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                state = 1;
            }
        }

        // Repeats of the same state are ignored.
        if(PhoneStateReceiver.lastState != state) {
            switch(state) {
                case 0:
                    // Ringing straight back to idle, without going off-hook, counts as missed.
                    if(PhoneStateReceiver.lastState == 1) {
                        this.onMissedCall(context);
                    } else if(PhoneStateReceiver.hadIncomingCall) {
                        this.onCallActive(context);
                    }
                    // Back to idle ends the incoming call.
                    PhoneStateReceiver.hadIncomingCall = false;
                    break;
                case 1:
                    PhoneStateReceiver.hadIncomingCall = true;
                    this.onRinging(context);
                    break;
                case 2:
                    this.onCallActive(context);
                    break;
                default:

            }

            PhoneStateReceiver.lastState = state;
        }
    }
}
