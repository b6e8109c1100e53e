/*
 * Robolectric tests that drive the main metronome screen through its views and check the results
 * in the shared static MetronomeState.state and MetronomeState.engine. setUp resets that shared
 * state before each test because it outlives the activity. Playback is checked by recording the
 * bytes the shadowed AudioTrack receives on the writer thread and comparing them with the loaded
 * sound buffers at computed offsets. Timed behaviour such as beat lights, tap tempo, repeating
 * arrows and the gradual ramp is driven by advancing the paused main looper clock. tearDown
 * releases the blocked writer, removes the listener and stops the engine, so the next test starts
 * idle.
 */
package com.soldetra.timeguru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soldetra.timeguru.MetronomeState.Entry;
import com.soldetra.timeguru.MetronomeState.Subdivision;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Replaced in some tests by a rebuilt activity once the state it reads at creation has been
     * changed.
     */
    private TimeGuruActivity activity;
    /**
     * Shared between the audio listener and tearDown; counting it down unblocks a writer thread
     * that playAndRecord parked after collecting enough bytes.
     */
    private final CountDownLatch hold = new CountDownLatch(1);
    /**
     * Kept so tearDown can remove it, because Robolectric's audio data listeners are static and
     * would otherwise keep recording in later tests.
     */
    private ShadowAudioTrack.OnAudioDataWrittenListener listener;

    @Before
    public void setUp() {
        // MetronomeState.state is static and keeps groups and settings from earlier tests, so
        // every group is removed and each setting put back to a known value before the activity
        // reads them.
        MetronomeState state = MetronomeState.state;
        while (state.entryCount() > 0) state.removeEntry(0);
        state.setBpm(120);
        state.setRandomness(0);
        state.setGradIsOn(false);
        state.setSoundIndex(0);
        state.setSpoken(false);
        // The engine's randomness is set on its own, because setting it on the state does not
        // update the engine here.
        MetronomeState.engine.setRandomness(0);
        // The activity is built only after the reset, so its views show the reset values.
        activity = Robolectric.buildActivity(TimeGuruActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Released first so a writer thread waiting in the listener can return before the engine
        // is stopped.
        hold.countDown();
        ShadowAudioTrack.removeAudioDataListener(listener);
        if (MetronomeState.engine.isRunning()) MetronomeState.engine.stop();
        // Runs tasks still posted to the main looper, such as light-off callbacks, so they do not
        // fire in the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int id, int action) {
        // Play/pause and the tempo arrows react to raw touch events rather than clicks, so one
        // event of the given action is sent at (5, 5) with the current uptime.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    private void idle(long millis) {
        // Advances the paused main looper clock by the given time and runs every task due by then;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first view of the given type that matches, checking the
     * view itself before its children, or null when none does.
     */
    private static <T extends View> T find(View view, Class<T> type, Predicate<T> match) {
        if (type.isInstance(view) && match.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Button meter(int number) {
        // Meter buttons in the main pager are found by their label, so meter(3) is the button
        // showing "3".
        return find(activity.findViewById(R.id.mainViewPager), Button.class, b -> b.getText().toString().equals("" + number));
    }

    private <T extends View> T group(Class<T> type, int index) {
        // Idling first lets pending pager work run, so the group views reflect the latest pattern
        // change.
        idle(0);
        // Group views carry the tag 16 + index as a string, so index 1 matches "17"; the number
        // button and the image button of one group share a tag and are told apart by type.
        return find(activity.findViewById(R.id.subViewPager), type, b -> ("" + (16 + index)).equals(b.getTag()));
    }

    private int drawableRes(View view) {
        // Reads which drawable resource the shadow recorded as the background's source, so state
        // changes can be checked by resource id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Plays and records what the shadowed AudioTrack gets until it has the given number of bytes;
     * then the writer thread waits for {@link #hold}, so that no more beats are posted.
     */
    private byte[] playAndRecord(int bytes) throws InterruptedException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Runs on the audio writer thread; the stream is locked because the test thread copies it
        // at the same time.
        listener = (track, data, format) -> {
            synchronized (stream) {
                // The last stored chunk can push the size past the target, so the recording may
                // hold more than the requested bytes.
                if (stream.size() < bytes) {
                    stream.write(data, 0, data.length);
                    return;
                }
            }
            try {
                // Waits at most 10 seconds so a test that never counts hold down cannot hang the
                // writer forever.
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        // A single ACTION_DOWN on play/pause starts the engine before the touch returns, as the
        // next assertion requires.
        touch(R.id.playPause, MotionEvent.ACTION_DOWN);
        assertTrue(MetronomeState.engine.isRunning());
        // Polls in 10 ms steps for at most about 5 seconds; if the target is not reached the
        // shorter recording is returned and the comparisons fail.
        for (int i = 0; i < 500 && stream.size() < bytes; i++) Thread.sleep(10);
        synchronized (stream) {
            return stream.toByteArray();
        }
    }

    private static byte[] sound(int index) {
        SoundBuffer buffer = MetronomeState.engine.getSoundBuffers()[index];
        // Only the first ckSize bytes count as the sound, so the copy is cut to that length.
        return Arrays.copyOf(buffer.sdCk.ckData, buffer.sdCk.ckSize);
    }

    private static void assertSilent(byte[] stream, int from, int to) {
        for (int i = from; i < to; i++) assertEquals("byte " + i, 0, stream[i]);
    }

    @Test
    public void playStreamsPatternAndLightsCurrentBeatUntilStop() throws Exception {
        ((SeekBar) activity.findViewById(R.id.tempoSeekBar)).setProgress(60);
        // Adding a group of 2 and then a group of 1 gives the pattern: accent, click, then the
        // one-beat group that is made an eighth and muted below.
        meter(2).performClick();
        meter(1).performClick();
        group(ImageMeterButton.class, 1).performClick(); // quarter -> eighth
        group(MeterButton.class, 1).performClick(); // muted

        // One pattern at 60 bpm is 88200 + 88200 + 44100 = 220500 bytes, and the extra 2000 bytes
        // reach into the next pattern's accent.
        byte[] stream = playAndRecord(88200 * 2 + 44100 + 2000);

        assertEquals(R.drawable.stop, drawableRes(activity.findViewById(R.id.playPause)));
        // 60 bpm, mono 16 bit at 44100 Hz: a quarter is 88200 bytes, an eighth 44100
        byte[] accent = sound(0), click = sound(1);
        assertArrayEquals(accent, Arrays.copyOfRange(stream, 0, accent.length));
        assertSilent(stream, accent.length, 88200);
        assertArrayEquals(click, Arrays.copyOfRange(stream, 88200, 88200 + click.length));
        // The muted eighth leaves silence from 176400 up to 220500, where the next pattern begins.
        assertSilent(stream, 88200 + click.length, 88200 * 2 + 44100);
        assertArrayEquals(accent, Arrays.copyOfRange(stream, 88200 * 2 + 44100, 88200 * 2 + 44100 + accent.length));

        // 10 ms after the start, beat 1 and group 0 are expected to be lit, and 100 ms later both
        // lights are off again.
        idle(10);
        assertTrue(meter(1).isSelected());
        assertTrue(group(MeterButton.class, 0).isSelected());
        idle(100);
        assertFalse(meter(1).isSelected());
        assertFalse(group(MeterButton.class, 0).isSelected());

        // The writer is released before stopping, so it is not left waiting on hold while the
        // engine shuts down.
        hold.countDown();
        touch(R.id.playPause, MotionEvent.ACTION_DOWN);
        assertFalse(MetronomeState.engine.isRunning());
        // The second touch toggles playback off; a full second of idling lets any pending light
        // tasks run before every light is checked off.
        idle(1000);
        for (int i = 1; i <= 16; i++) assertFalse(meter(i).isSelected());
        assertFalse(group(MeterButton.class, 0).isSelected());
        assertEquals(R.drawable.play, drawableRes(activity.findViewById(R.id.playPause)));
    }

    @Test
    public void mutedSoundLongerThanTheSilentBufferKeepsTheBeatTime() throws Exception {
        // The engine's buffer array is changed in place, so the finally block must put back the
        // original accent or later tests would play the fake sound.
        SoundBuffer[] buffers = MetronomeState.engine.getSoundBuffers();
        SoundBuffer accent = buffers[0];
        // A 30000-byte accent filled with 7 makes its first byte easy to spot in the recording.
        SoundBuffer longAccent = new SoundBuffer();
        longAccent.comCk = accent.comCk;
        longAccent.sdCk = new SoundDataChunk();
        longAccent.sdCk.ckSize = 30000;
        longAccent.sdCk.ckData = new byte[30000];
        Arrays.fill(longAccent.sdCk.ckData, (byte) 7);
        buffers[0] = longAccent;
        try {
            ((SeekBar) activity.findViewById(R.id.tempoSeekBar)).setProgress(60);
            // Two one-beat groups; each starts with the accent, so the second group's beat plays
            // the long fake sound.
            meter(1).performClick();
            meter(1).performClick();
            group(MeterButton.class, 0).performClick(); // muted

            byte[] stream = playAndRecord(88200 + 30000);

            // The muted first beat must give a full quarter of silence, 88200 bytes at 60 bpm, so
            // the next accent starts exactly on time at byte 88200.
            assertSilent(stream, 0, 88200);
            assertEquals(7, stream[88200]);
        } finally {
            buffers[0] = accent;
        }
    }

    @Test
    public void tapTempoWeighsNewerIntervalsMore() {
        Button tap = activity.findViewById(R.id.tap);
        // One tap has no interval yet, so the tempo stays at 120.
        tap.performClick();
        assertEquals("120", text(R.id.tempoText));
        idle(600);
        tap.performClick();
        idle(500);
        tap.performClick();
        idle(400);
        tap.performClick();
        // The intervals 600, 500 and 400 ms have a plain mean of 500 ms, which is 120 bpm; 129 is
        // higher, so the shorter, newer intervals count for more. Weights of 1, 2 and 3, for
        // example, give about 466.7 ms, which is 128.6 bpm.
        assertEquals("129", text(R.id.tempoText));
        assertEquals(129, MetronomeState.state.getBpm());

        // after a pause longer than the slowest beat, the old taps no longer count
        idle(20000);
        tap.performClick();
        idle(750);
        tap.performClick();
        // Only the 750 ms interval remains, and 60000 / 750 = 80 bpm.
        assertEquals("80", text(R.id.tempoText));
    }

    @Test
    public void tempoBarAndArrowsAgreeWithinRange() {
        SeekBar bar = activity.findViewById(R.id.tempoSeekBar);
        // A progress of 2 shows 5, so 5 bpm is the lowest tempo, and tempo-down at 5 changes
        // nothing.
        bar.setProgress(2);
        assertEquals("5", text(R.id.tempoText));
        assertEquals(5, MetronomeState.state.getBpm());
        touch(R.id.tempoDown, MotionEvent.ACTION_DOWN);
        touch(R.id.tempoDown, MotionEvent.ACTION_UP);
        assertEquals(5, MetronomeState.state.getBpm());

        bar.setProgress(290);
        // Pressing the arrow steps once at once, from 290 to 291.
        touch(R.id.tempoUp, MotionEvent.ACTION_DOWN);
        assertEquals("291", text(R.id.tempoText));
        // While the arrow is held past the long-press timeout, it repeats, reaching 296, and then
        // stops at the 300 ceiling.
        idle(ViewConfiguration.getLongPressTimeout());
        assertEquals(296, bar.getProgress());
        idle(250);
        assertEquals(300, bar.getProgress());
        idle(250);
        assertEquals("300", text(R.id.tempoText));
        touch(R.id.tempoUp, MotionEvent.ACTION_UP);

        bar.setProgress(100);
        touch(R.id.tempoDown, MotionEvent.ACTION_DOWN);
        // Held for the long-press timeout plus 250 ms, the arrow moves from 100 to 89, eleven
        // steps. Idling a second after release shows that no step follows the release.
        idle(ViewConfiguration.getLongPressTimeout() + 250);
        touch(R.id.tempoDown, MotionEvent.ACTION_UP);
        idle(1000);
        assertEquals(89, bar.getProgress());
        assertEquals("89", text(R.id.tempoText));
        assertEquals(89, MetronomeState.state.getBpm());
    }

    @Test
    public void fullRandomMuteSilencesEveryBeat() throws Exception {
        ((SeekBar) activity.findViewById(R.id.randomnessSeekBar)).setProgress(100);
        assertEquals("100%", text(R.id.randomnessText));
        assertEquals(1f, MetronomeState.engine.getRandomness(), 0f);

        // At 120 bpm a quarter is 44100 bytes, so this records three beats, and every byte must be
        // zero.
        byte[] stream = playAndRecord(44100 * 3);

        assertSilent(stream, 0, stream.length);
    }

    @Test
    public void gradualRampsRandomMuteWhilePlaying() throws Exception {
        // A gradual value of 15 and a randomness target of 50% set the ramp that is checked below.
        MetronomeState.state.setGradual(15);
        SeekBar bar = activity.findViewById(R.id.randomnessSeekBar);
        bar.setProgress(50);
        ToggleButton gradual = activity.findViewById(R.id.gradualToggleButton);
        gradual.performClick();
        assertTrue(MetronomeState.state.getGradIsOn());
        touch(R.id.playPause, MotionEvent.ACTION_DOWN);
        // With gradual on, the engine starts playing at no randomness instead of the 50% set on
        // the bar.
        assertEquals(0f, MetronomeState.engine.getRandomness(), 0f);

        idle(7500);
        // Halfway through 15 seconds the engine is at 0.25, half of the 0.5 target, and the bar's
        // secondary progress shows the same 25.
        assertEquals(0.25f, MetronomeState.engine.getRandomness(), 0.001f);
        assertEquals(25, bar.getSecondaryProgress());

        // Turning gradual off while playing jumps the engine straight to the full target.
        gradual.performClick();
        assertEquals(0.5f, MetronomeState.engine.getRandomness(), 0f);
        assertEquals(50, bar.getSecondaryProgress());
        // This touch stops the playback started above.
        touch(R.id.playPause, MotionEvent.ACTION_DOWN);
    }

    @Test
    public void patternButtonsAddMuteCycleAndRemoveGroups() throws Exception {
        meter(3).performClick();
        meter(9).performClick();
        assertEquals(9, MetronomeState.state.getEntry(1).getMeter());
        touch(R.id.playPause, MotionEvent.ACTION_DOWN);
        // Groups of 3 and 9 give 12 beats, built when playback starts.
        assertEquals(12, MetronomeState.engine.getBeats().length);

        MeterButton number = group(MeterButton.class, 0);
        assertEquals("3", number.getText().toString());
        // Clicking a group's number button toggles its muted flag. The button, its drawables and
        // the engine's first beat all follow while playing.
        number.performClick();
        assertTrue(MetronomeState.state.getEntry(0).getMuted());
        assertTrue(group(MeterButton.class, 0).isMuted());
        assertEquals(R.drawable.meter_button_disabled_form, drawableRes(group(MeterButton.class, 0)));
        assertEquals(R.drawable.quarter_rest, shadowOf(group(ImageMeterButton.class, 0).getDrawable()).getCreatedFromResId());
        assertTrue(MetronomeState.engine.getBeats()[0].mute);

        // Each click on the image button moves to the next subdivision; from quarter, two clicks
        // reach the dotted eighth.
        group(ImageMeterButton.class, 1).performClick();
        group(ImageMeterButton.class, 1).performClick();
        assertEquals(Subdivision.EIGHTH_DOTTED, MetronomeState.state.getEntry(1).getSubdivision());
        assertEquals(R.drawable.eighth_dotted, shadowOf(group(ImageMeterButton.class, 1).getDrawable()).getCreatedFromResId());

        // Pulling group 0 down removes it; with only the 9 group left, the running engine has 9
        // beats.
        pullDown(group(MeterButton.class, 0));
        assertEquals(1, MetronomeState.state.entryCount());
        assertEquals(9, MetronomeState.engine.getBeats().length);
        // This touch stops the playback started earlier in the test.
        touch(R.id.playPause, MotionEvent.ACTION_DOWN);

        // Twenty adds on top of one group would make 21, but the count stops at 16.
        for (int i = 0; i < 20; i++) meter(1).performClick();
        assertEquals(16, MetronomeState.state.entryCount());
        // After idling, the sub pager's right arrow shows for the 16 groups.
        idle(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subRightButton).getVisibility());
    }

    /** Drags a group's slot down from its top edge and lets go, as a finger would. */
    private void pullDown(View surface) {
        // The drag goes to the button's grandparent, the view that handles the pull gesture, not
        // to the button itself.
        View swipe = (View) surface.getParent().getParent();
        long time = SystemClock.uptimeMillis();
        int x = swipe.getWidth() / 2;
        // The drag starts 2 px from the top and moves down in 10 px steps to 70 px, each move 10
        // ms after the last, then lifts at 70.
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 2, 0));
        for (int y = 10; y <= 70; y += 10) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, x, 70, 0));
        // Runs the removal work that the release posts.
        idle(0);
    }

    @Test
    public void presetNameIsMarkedOnceChanged() {
        MetronomeState.state.loadStateFromPreset(new Preset("Groove", 100, 0, 15, 0, false, false, Arrays.asList(new Entry(4, false, Subdivision.FOURTH))));
        // The activity built in setUp read the state before the preset was loaded, so a new one is
        // built to show the preset's name.
        activity = Robolectric.buildActivity(TimeGuruActivity.class).setup().get();
        assertEquals("Groove", text(R.id.presetName));

        meter(2).performClick();

        // Any change after loading marks the name with " *".
        assertEquals("Groove *", text(R.id.presetName));
    }

    @Test
    public void settingsSurviveRestartWithStayAwakeMoved() {
        ((SeekBar) activity.findViewById(R.id.tempoSeekBar)).setProgress(140);
        ((SeekBar) activity.findViewById(R.id.randomnessSeekBar)).setProgress(30);
        // The gradual toggle starts off after setUp, so one click turns it on.
        activity.findViewById(R.id.gradualToggleButton).performClick();
        meter(5).performClick();
        group(MeterButton.class, 0).performClick();
        // Writes the stayAwake key with commit() so it is on disk before the state is
        // reconstructed.
        activity.getSharedPreferences("MetronomeState", Context.MODE_PRIVATE).edit().putBoolean("stayAwake", true).commit();
        // Clearing the flag first means a true value afterwards can only have come from the stored
        // stayAwake key.
        AbstractActivity.Companion.getKeepScreenOn().accept(false);

        // A fresh MetronomeState reads everything back from storage, standing in for a restart.
        MetronomeState restarted = new MetronomeState();

        assertEquals(140, restarted.getBpm());
        assertEquals(30, restarted.getRandomness());
        assertTrue(restarted.getGradIsOn());
        assertEquals(Arrays.asList(new Entry(5, true, Subdivision.FOURTH)), restarted.getEntries());
        assertEquals(MetronomeState.state.getPresetName(), restarted.getPresetName());
        assertTrue(AbstractActivity.Companion.getKeepScreenOn().getValue());
        // Once its value is carried over into keepScreenOn, the old stayAwake key is removed from
        // the preferences.
        assertFalse(activity.getSharedPreferences("MetronomeState", Context.MODE_PRIVATE).contains("stayAwake"));
    }

    @Test
    public void beatsFollowSoundKindAndGroups() throws Exception {
        // The sound index is set on the state and not through the screen, so it takes effect only
        // when the next play builds the beats.
        MetronomeState.state.setSoundIndex(28);
        touch(R.id.playPause, MotionEvent.ACTION_DOWN);
        Beat lone = MetronomeState.engine.getBeats()[0];
        assertEquals(1, MetronomeState.engine.getBeats().length);
        // With no groups, the engine plays one beat with sound 29, one above the chosen 28, and
        // with group number -1.
        assertEquals(29, lone.soundIndex);
        assertEquals(-1, lone.groupNumber);
        // Each touch toggles playback, so every start here is followed by a stop before the
        // pattern changes.
        touch(R.id.playPause, MotionEvent.ACTION_DOWN);

        meter(3).performClick();
        touch(R.id.playPause, MotionEvent.ACTION_DOWN);
        // A group of 3 plays the chosen sound on its first beat and the next sound on the others:
        // 28, 29, 29.
        assertEquals(Arrays.asList(28, 29, 29), soundIndexes());
        touch(R.id.playPause, MotionEvent.ACTION_DOWN);

        MetronomeState.state.setSpoken(true);
        touch(R.id.playPause, MotionEvent.ACTION_DOWN);
        // In spoken mode each beat of the group takes its own sound, counting up from the chosen
        // one: 28, 29, 30.
        assertEquals(Arrays.asList(28, 29, 30), soundIndexes());
        touch(R.id.playPause, MotionEvent.ACTION_DOWN);
    }

    @Test
    public void groupOnSecondPageLightsWhenThatPageWasBuiltFirst() {
        // Nine groups are needed so that group 8 lies on the sub pager's second page.
        for (int i = 0; i < 9; i++) meter(1).performClick();
        ActivityController<TimeGuruActivity> controller = Robolectric.buildActivity(TimeGuruActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.subViewPager)).setCurrentItem(1);
        // Recreating the activity while the sub pager is on page 1 means that page is built first
        // in the new activity.
        activity = controller.recreate().get();
        Beat beat = new Beat();
        beat.groupNumber = 8;

        // A beat for group 8 must light that group's button even though the pager was rebuilt
        // straight onto its page.
        activity.beatActivity(beat, 0);

        assertTrue(group(MeterButton.class, 8).isSelected());
    }

    private java.util.List<Integer> soundIndexes() {
        java.util.List<Integer> indexes = new java.util.ArrayList<>();
        for (Beat beat : MetronomeState.engine.getBeats()) indexes.add(beat.soundIndex);
        return indexes;
    }

    @Test
    public void adapterClicksOutsideTheTagRangesDoNothing() {
        meter(2).performClick();
        Button stray = new Button(activity);
        // With only one group, "17" names group index 1, which does not exist, and "-1" and "40"
        // fall outside the tag ranges; none of these clicks may change the pattern.
        for (String tag : new String[] {"-1", "17", "40"}) {
            stray.setTag(tag);
            activity.onAdapterClick(stray);
        }
        assertEquals(Arrays.asList(new Entry(2, false, Subdivision.FOURTH)), MetronomeState.state.getEntries());
    }
}
