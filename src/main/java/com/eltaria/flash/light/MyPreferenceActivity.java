/*
 * Preference screen that hides its action bar and shows SettingsFragment as its whole content,
 * with no header list.
 */
package com.eltaria.flash.light;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import java.util.List;

public class MyPreferenceActivity extends PreferenceActivity
{
	@Override
    protected void onCreate(Bundle state)
	{
        super.onCreate(state);
        
        // getActionBar can return null, for example under a theme without an action bar, and the
        // empty catch ignores that.
        try
        {
        	getActionBar().hide();
        }
        catch (Exception e)
        {
        	
        }
        
        getFragmentManager().beginTransaction().replace(android.R.id.content,new SettingsFragment()).commit();
        
    }

	@Override
	protected boolean isValidFragment(String fragmentName)
	{
		// Only SettingsFragment may be loaded by name. PreferenceActivity calls this before
		// creating any fragment named in an intent.
		return SettingsFragment.class.getName().equals(fragmentName);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {}

}
