/*
 * Wraps crash reporting. initialize reads an enabled flag from resources once and starts Fabric
 * with Crashlytics only if the flag is set. Each log call first writes to the system log and
 * forwards to Crashlytics only when enabled. The log and logException methods assert that
 * initialize has already run.
 */
package com.soldetra.timeguru;

import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import junit.framework.Assert;

public class MyCrashlytics {

    private static Boolean sEnabled;

    static void initialize(MyApplication myApplication) {
        Assert.assertTrue(sEnabled == null);
        sEnabled = myApplication.getResources().getBoolean(R.bool.crashlytics_enabled);
        if (sEnabled) {
            Fabric.with(myApplication, new Crashlytics());
        }
    }

    static void log(String s) {
        Assert.assertTrue(!TextUtils.isEmpty(s));
        Assert.assertTrue(sEnabled != null);

        Log.e("asdf", "MyCrashLytics.log: " + s + MetronomeState.Companion.getThreadSuffix());
        if (sEnabled) {
            Crashlytics.log(s);
        }
    }

    static void logMethod(Object obj) {
        // Takes the method name from stack depth 3, so logMethod must be called directly from the
        // method whose name should be recorded.
        final StackTraceElement methodName = Thread.currentThread().getStackTrace()[3];
        log(MyCrashlytics.getClassName(obj) + "." + methodName.getMethodName());
    }

    static void logException(Throwable throwable) {
        Assert.assertTrue(sEnabled != null);
        Log.e("asdf", "MyCrashLytics.logException", throwable);

        if (sEnabled) {
            Crashlytics.logException(throwable);
        }
    }

    public static String getClassName(Object obj) {
        return obj.getClass().getSimpleName();
    }
}
