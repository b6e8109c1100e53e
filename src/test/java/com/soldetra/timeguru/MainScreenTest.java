package com.soldetra.timeguru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private TimeGuruActivity activity;

    @Before
    public void setUp() {
        MetronomeState state = MetronomeState.state;
        while (state.entryCount() > 0) state.removeEntry(0);
        state.setBpm(120);
        state.setRandomness(0);
        state.setGradIsOn(false);
        state.setSoundIndex(0);
        state.setSpoken(false);
        activity = Robolectric.buildActivity(TimeGuruActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (MetronomeState.engine.isRunning()) MetronomeState.engine.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int id, int action) {
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tapTempoWeighsNewerIntervalsMore() {
        Button tap = activity.findViewById(R.id.tap);
        tap.performClick();
        assertEquals("120", text(R.id.tempoText));
        idle(600);
        tap.performClick();
        idle(500);
        tap.performClick();
        idle(400);
        tap.performClick();
        assertEquals("129", text(R.id.tempoText));
        assertEquals(129, MetronomeState.state.getBpm());
    }
}
