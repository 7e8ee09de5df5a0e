/*
 * Toggles the camera flash through MainActivity when the device has one, keeping activity.flashOn
 * in step, and falls back to the screen light otherwise.
 */
package com.eltaria.flash.light;

import android.view.View;

final class FlashToggleListener implements
        View.OnClickListener {

    private MainActivity activity;

    FlashToggleListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {


        if (this.activity.getPackageManager().hasSystemFeature(
                "android.hardware.camera.flash")) {
            // Called on every click before toggling, whether the flash is on or off.
            this.activity.requestPermissions();


            if (!this.activity.flashOn) {

                this.activity.turnOnFlash();
                this.activity.flashOn = true;
            } else {
                this.activity.flashOn = false;
                this.activity.turnOffFlash();
            }

        } else {

            this.activity.openScreenLight();
        }
    }
}
