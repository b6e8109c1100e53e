/*
 * Robolectric tests of the settings screen, driven from the main metronome screen. Each test
 * starts from the same shared state: setUp resets the static MetronomeState singleton and the
 * keep-screen-on value, starts listening for AudioTrack writes, builds the main activity and opens
 * settings through its settings button. The tests then click widgets and compare the views, the
 * saved state, the preferences, the engine's beats or the captured audio. tearDown stops the
 * engine and drains the main looper, so no playback carries over into the next test.
 */
package com.soldetra.timeguru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private TimeGuruActivity main;
    private SettingsActivity settings;
    /** Sample data that the demo writes, on the main thread, to its AudioTrack. */
    private final List<byte[]> demo = new ArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        // Writes from any other thread are dropped, so playback by a running engine never lands in
        // demo.
        if (Looper.myLooper() == Looper.getMainLooper()) demo.add(data);
    };

    @Before
    public void setUp() {
        while (MetronomeState.state.entryCount() > 0) MetronomeState.state.removeEntry(0);
        MetronomeState.state.setGradual(30);
        MetronomeState.state.setSoundIndex(8);
        MetronomeState.state.setSpoken(false);
        AbstractActivity.Companion.getKeepScreenOn().accept(false);
        ShadowAudioTrack.addAudioDataListener(listener);
        // The main activity must exist before open(), which clicks its settings button.
        main = Robolectric.buildActivity(TimeGuruActivity.class).setup().get();
        settings = open();
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
        if (MetronomeState.engine.isRunning()) MetronomeState.engine.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsActivity open() {
        main.findViewById(R.id.settings).performClick();
        // The shadow only records the intent and starts nothing, so the settings activity is built
        // from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private ListView sounds() {
        return settings.findViewById(R.id.soundsListView);
    }

    /** The name and mark shown in a row of the sounds list. */
    private String row(int position) {
        // Passing a null convertView makes the adapter inflate a fresh row; child 0 holds the name
        // and child 1 the mark.
        ViewGroup row = (ViewGroup) sounds().getAdapter().getView(position, null, sounds());
        return ((TextView) row.getChildAt(0)).getText() + "|" + ((TextView) row.getChildAt(1)).getText();
    }

    private void pick(int position) {
        // No view is passed, and both position and id are set to the list position.
        sounds().performItemClick(null, position, position);
    }

    private static byte[] buffer(int index) {
        return MetronomeState.engine.getSoundBuffers()[index].sdCk.ckData;
    }

    @Test
    public void gradualDurationShowsSavedAndSavesPicked() {
        // The gradual value of 30 set in setUp is shown as the second radio button.
        assertTrue(((RadioButton) settings.findViewById(R.id.gradualTimeRadioButton2)).isChecked());

        settings.findViewById(R.id.gradualTimeRadioButton4).performClick();

        assertEquals(120, MetronomeState.state.getGradual());
        // The default of 0 makes a missing key fail the check instead of passing.
        assertEquals(120, settings.getSharedPreferences("MetronomeState", Context.MODE_PRIVATE).getInt("gradual", 0));
    }

    @Test
    public void keepScreenOnSetsWindowFlagOnEveryScreen() {
        ToggleButton toggle = settings.findViewById(R.id.preventSleepButton);
        assertFalse(toggle.isChecked());

        toggle.performClick();

        assertTrue(AbstractActivity.Companion.getKeepScreenOn().getValue());
        assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A main screen created after the toggle must also pick up the flag, and a reopened
        // settings screen must show the toggle checked.
        TimeGuruActivity restarted = Robolectric.buildActivity(TimeGuruActivity.class).setup().get();
        assertTrue((restarted.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(((ToggleButton) open().findViewById(R.id.preventSleepButton)).isChecked());
        toggle.performClick();
        // Turning the toggle off clears the flag on the screen that already exists, so each screen
        // follows the shared value and does not only read it when it is created.
        assertTrue((restarted.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
    }

    @Test
    public void pickingSoundMarksItAndPlaysDemoWhileStopped() {
        assertEquals(50, sounds().getAdapter().getCount());
        // Rows read "name|mark", and only the selected sound is marked: sound index 8 from setUp
        // shows X on position 4.
        assertEquals("clave|X", row(4));
        assertEquals("female voice|", row(22));

        pick(22);
        // This moves the main looper 3.2 seconds ahead, so the demo has time to write all of its
        // samples.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * 200));

        assertEquals("clave|", row(4));
        assertEquals("female voice|X", row(22));
        assertEquals(28, MetronomeState.state.getSoundIndex());
        assertTrue(MetronomeState.state.getSpoken());
        assertEquals(16, demo.size());
        // The demo of the spoken sound at index 28 writes 16 buffers in order, 28 through 43.
        for (int i = 0; i < 16; i++) assertTrue(Arrays.equals(buffer(28 + i), demo.get(i)));

        demo.clear();
        pick(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * 200));
        // Picking position 1 writes only two buffers, 2 and 3.
        assertEquals(2, demo.size());
        assertTrue(Arrays.equals(buffer(2), demo.get(0)));
        assertTrue(Arrays.equals(buffer(3), demo.get(1)));
    }

    @Test
    public void pickingSoundWhilePlayingSwitchesBeatsWithoutDemo() {
        main.findViewById(R.id.mainViewPager).findViewWithTag("2").performClick(); // meter 3
        // A touch-down on play/pause starts the engine, so the pick below happens while it is
        // playing.
        main.findViewById(R.id.playPause).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));

        pick(22);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        List<Integer> indexes = new ArrayList<>();
        for (Beat beat : MetronomeState.engine.getBeats()) indexes.add(beat.soundIndex);
        // Each of the three beats of meter 3 gets its own buffer, counting up from the spoken
        // sound's base index 28.
        assertEquals(Arrays.asList(28, 29, 30), indexes.subList(indexes.size() - 3, indexes.size()));
        assertTrue(demo.isEmpty());
    }

    @Test
    public void rateOpensStoreLinkOrIsLoggedWithNothingToOpenIt() {
        settings.findViewById(R.id.rateButton).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(settings.getString(R.string.rate_this_app_link), rate.getData().toString());

        // From here on, starting an activity that nothing resolves throws, so the second click
        // must handle the failure without opening anything or finishing.
        shadowOf(settings.getApplication()).checkActivities(true);
        settings.findViewById(R.id.rateButton).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void helpShowsInfoDialogThatOkCloses() {
        settings.findViewById(R.id.help).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Info", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Meter select:"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted dismissal before checking isShowing.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
    }

    @Test
    public void soundIndexAndListPositionRoundTrip() {
        MetronomeState state = MetronomeState.state;
        for (int position = 0; position < 50; position++) {
            state.setSoundIndexFromArrayListIndex(position);
            assertEquals(position, state.getSoundsListIndexFromSoundIndex());
            // The spoken flag must follow the "type" of the list entry at each position.
            assertEquals(state.soundsList.get(position).get("type").equals("spoken"), state.getSpoken());
        }
        state.setSoundIndexFromArrayListIndex(14); // woodblock 3, item 18 after 14 clicks and 4 voices
        assertEquals(14 * 2 + 4 * 16, state.getSoundIndex());

        HashMap<String, String> unknown = new HashMap<>();
        unknown.put("type", "spoken");
        unknown.put("item", "50");
        state.soundsList.add(unknown);
        // The entry is removed in finally because soundsList is shared through the static state;
        // leaving it in would break later tests even if the call throws.
        try {
            state.setSoundIndexFromArrayListIndex(50);
        } finally {
            state.soundsList.remove(unknown);
        }
        // An item with no known sound leaves the index at 92 from the previous call and clears
        // spoken.
        assertEquals(92, state.getSoundIndex());
        assertFalse(state.getSpoken());
    }
}
