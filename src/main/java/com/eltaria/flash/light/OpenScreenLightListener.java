/*
 * Opens ScreenLightActivity on click with an explicit intent, going straight to the screen light
 * without checking for a camera flash.
 */
package com.eltaria.flash.light;

import android.content.Intent;
import android.view.View;

final class OpenScreenLightListener implements View.OnClickListener {
    private MainActivity activity;

    OpenScreenLightListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity, ScreenLightActivity.class);
        this.activity.startActivity(intent);
    }
}
