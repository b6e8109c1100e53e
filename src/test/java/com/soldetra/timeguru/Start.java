/*
 * Runs the app once outside the test suite, either through JUnit or by calling main directly. The
 * NATIVE graphics mode makes the decor view really draw into the bitmap. The test finds the
 * launcher activity through the package manager, builds it up to resumed and renders its window to
 * a PNG. It then prints the class and three shown texts, which must exist in the launcher's layout
 * or the casts and getText calls fail.
 */
package com.soldetra.timeguru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would (not a test of the suite): Robolectric creates MyApplication,
 * the activity that the launcher intent resolves to is taken to resumed, its window is written to
 * target/main-screen.png and the shown values are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // JUnitCore runs the class under its RunWith runner, so Robolectric sets up the Android
        // environment even when started from main.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit status reports the result to the caller: 0 when the test passed, 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws if the resolved component is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View window = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; Bitmap.createBitmap rejects a width or
        // height of zero.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + launcher.getSimpleName());
        System.out.println("tempo: " + ((TextView) activity.findViewById(R.id.tempoText)).getText());
        System.out.println("random mute: " + ((TextView) activity.findViewById(R.id.randomnessText)).getText());
        System.out.println("preset: " + ((TextView) activity.findViewById(R.id.presetName)).getText());
    }
}
