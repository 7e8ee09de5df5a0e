/*
 * Turns phone-state callbacks into flash control: a ringing phone starts FlashService in blink
 * mode, and an answered or missed call stops it. The static blink flag is set before the service
 * starts because FlashService.onCreate reads it.
 */
package com.eltaria.flash.light;

import android.content.Context;
import android.content.Intent;

public class CallReceiver extends PhoneStateReceiver {

	@Override
	protected final void onRinging(Context context) {


		Intent serv = new Intent(context, FlashService.class);
		if(!FlashService.isRunning())
		{
			FlashService.setBlinkMode(true);
			context.startService(serv);
		}
	}

	@Override
	protected final void onCallActive(Context context) {

		Intent service = new Intent(context, FlashService.class);
		if(FlashService.isRunning())
		{
			// The running flag is cleared before stopService so any isRunning check sees the stop
			// at once, and blink mode is reset so the next start is not left blinking.
			FlashService.setRunning(false);
			FlashService.setBlinkMode(false);
			context.stopService(service);
		}
	}

	@Override
	protected final void onMissedCall(Context context) {
		
		Intent service = new Intent(context, FlashService.class);
		if(FlashService.isRunning())
		{
			FlashService.setRunning(false);
			FlashService.setBlinkMode(false);
			context.stopService(service);
		}
		
	}

}
