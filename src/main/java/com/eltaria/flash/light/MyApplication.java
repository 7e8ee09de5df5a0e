/*
 * Application subclass whose onCreate adds nothing beyond the superclass.
 */
package com.eltaria.flash.light;

import android.app.Application;

public class MyApplication extends Application {
	
    @Override
    public void onCreate()
    {
    	super.onCreate();
    }
}
