package com.soldetra.timeguru;

import java.lang.reflect.Field;

/**
 * Robolectric creates a new Application for every test in one JVM, while MyCrashlytics' static
 * flag lives on: it is cleared before MyApplication initializes it again.
 */
public class TestApplication extends MyApplication {
    @Override
    public void onCreate() {
        try {
            Field enabled = MyCrashlytics.class.getDeclaredField("sEnabled");
            enabled.setAccessible(true);
            enabled.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
