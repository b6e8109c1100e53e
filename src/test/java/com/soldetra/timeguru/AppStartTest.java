/*
 * Robolectric tests that launching the app through its launcher intent opens the main screen with
 * a tempo saved beforehand, and that the sound loader reads a bundled clave sample. A sound loaded
 * by its own id keeps the file's sample bytes in order, while one read through the full buffer
 * list has each 16-bit pair swapped.
 */
package com.soldetra.timeguru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentOpensMainScreenWithSavedTempo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The tempo is set and saved before the activity exists, so the 87 shown on screen can
        // only come from the stored state and not from any later call.
        MetronomeState.state.setBpm(87);
        MetronomeState.state.saveState();
        // Resolving the launch intent from the package, rather than naming the activity, makes the
        // test follow whatever the manifest declares as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity, which
        // fails the test before the activity is built.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(TimeGuruActivity.class, activity.getClass());
        assertEquals("87", ((TextView) activity.findViewById(R.id.tempoText)).getText().toString());
        // After startup the engine must hold one buffer for each sound id the loader knows.
        assertEquals(SoundFileLoader.allSoundIds.length, MetronomeState.engine.getSoundBuffers().length);
    }

    @Test
    public void soundLoaderReadsFormatAndSwapsSampleBytes() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        byte[] file;
        try (InputStream in = resources.openRawResource(R.raw.clave_accent)) {
            // available() is taken as the whole resource length here, and readFully then fills
            // exactly that many bytes or throws.
            file = new byte[in.available()];
            new DataInputStream(in).readFully(file);
        }
        SoundFileLoader loader = new SoundFileLoader(RuntimeEnvironment.getApplication());

        SoundBuffer buffer = loader.loadSoundFromID(R.raw.clave_accent);
        SoundBuffer swapped = loader.readAllSoundBuffers()[8]; // clave_accent in allSoundIds

        assertEquals(44100.0, buffer.comCk.sampleRate, 0.0);
        assertEquals(1, buffer.comCk.numChannels);
        assertEquals(16, buffer.comCk.sampleSize);
        // SSND data begins after its 8-byte chunk header and the 8 bytes of offset and block size
        int data = file.length - buffer.sdCk.ckSize;
        // The buffer loaded by id keeps file order: data byte 2 equals file byte data + 2.
        assertEquals(file[data + 2], buffer.sdCk.ckData[2]);
        // The full-list read swaps each 16-bit pair: file bytes a, b, c, d at data + 2 to data + 5
        // must appear as b, a, d, c.
        assertArrayEquals(new byte[] {file[data + 3], file[data + 2], file[data + 5], file[data + 4]},
                new byte[] {swapped.sdCk.ckData[2], swapped.sdCk.ckData[3], swapped.sdCk.ckData[4], swapped.sdCk.ckData[5]});
    }
}
