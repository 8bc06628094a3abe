/*
 * Initializes Rollbar error reporting when the application process is created, before any activity
 * runs.
 */
package com.renravel.juicecounter.main;

import android.app.Application;

import com.rollbar.android.Rollbar;

public class App extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        Rollbar.init(this);
    }
}
