/*
 * Updates MainActivity's battery text, gauge and temperature readout from each battery broadcast,
 * and colours the temperature by how hot the battery is.
 */
package com.eltaria.flash.light;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;

public final class BatteryReceiver extends BroadcastReceiver
{
    private MainActivity activity;
    private int level = -1;
    private float temperature = 0.0F;
    /**
     * Text colours the layout gave the temperature view, captured on the first broadcast before
     * any recolouring so later cool readings can go back to them.
     */
    private ColorStateList normalColors;

    public BatteryReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing level extra gives -1, which is shown as "-1%".
        this.level = intent.getIntExtra("level", -1);
        // The extra is in tenths of a degree: 372 becomes 37.2, and a missing extra reads as 0.
        this.temperature = intent.getIntExtra("temperature", 0) / 10.0F;

        this.activity.batteryPercentText.setText(this.level + "%");
        this.activity.batteryView.setLevel(this.level);
        this.activity.batteryTempText.setText(this.temperature + " °C");

        // The layout's own colour up to 45, orange above 45 up to 50, red above 50.
        if (this.normalColors == null) this.normalColors = this.activity.batteryTempText.getTextColors();
        if (this.temperature <= 45.0F) this.activity.batteryTempText.setTextColor(this.normalColors);

        if ((this.temperature > 45.0F) && (this.temperature <= 50.0F)) {
            this.activity.batteryTempText.setTextColor(Color.parseColor("#FF7F00"));
        }

        if (this.temperature > 50.0F) {
            this.activity.batteryTempText.setTextColor(Color.RED);
        }
    }
}
