/*
 * Shows the preference screen from fragment_preference; PreferenceFragment saves its values to the
 * default shared preferences, which ScreenLightActivity reads.
 */
package com.eltaria.flash.light;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class SettingsFragment extends PreferenceFragment {
    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.fragment_preference);
    }
}
