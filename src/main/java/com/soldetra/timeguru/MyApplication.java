/*
 * Stores the application in a static field on startup, then sets up crash logging before any
 * logging call.
 */
package com.soldetra.timeguru;

import android.app.Application;

public class MyApplication extends Application {

    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MyCrashlytics.initialize(this);
    }
}
