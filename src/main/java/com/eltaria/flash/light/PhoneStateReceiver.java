/*
 * Turns phone-state broadcasts into call events for subclasses, which override onRinging,
 * onCallActive and onMissedCall; the base hooks do nothing. The last state and whether a call came
 * in are static, so they carry over between receiver instances, and a repeated state fires
 * nothing.
 */
package com.eltaria.flash.light;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public abstract class PhoneStateReceiver extends BroadcastReceiver {
    private static boolean hadIncomingCall;
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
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
        // Unrecognised state strings count as idle.
        int state = TelephonyManager.CALL_STATE_IDLE;
        // Expects a state extra; the three TelephonyManager state strings map to their CALL_STATE
        // codes.
        String stateStr = intent.getExtras().getString("state");
        if(!stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                state = TelephonyManager.CALL_STATE_RINGING;
            }
        }

        if(PhoneStateReceiver.lastState != state) {
            switch(state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Ringing then idle is a missed call; offhook then idle after ringing is an
                    // answered incoming call ending, which calls onCallActive again, while an
                    // outgoing call ending fires nothing.
                    if(PhoneStateReceiver.lastState == TelephonyManager.CALL_STATE_RINGING) {
                        this.onMissedCall(context);
                    } else if(PhoneStateReceiver.hadIncomingCall) {
                        this.onCallActive(context);
                    }
                    // Back to idle ends the incoming call.
                    PhoneStateReceiver.hadIncomingCall = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    PhoneStateReceiver.hadIncomingCall = true;
                    this.onRinging(context);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Fires for an answered incoming call and for an outgoing call, which goes
                    // straight from idle to offhook.
                    this.onCallActive(context);
                    break;
                default:

            }

            PhoneStateReceiver.lastState = state;
        }
    }
}
