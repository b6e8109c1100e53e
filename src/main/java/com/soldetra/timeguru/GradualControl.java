/*
 * Ramps the engine's randomness from zero up to the stored target over the stored gradual time,
 * and shows the current level as the seek bar's secondary progress. Creating an instance sets the
 * engine's randomness to zero and records the start time. Each run works out the level from the
 * elapsed time and reposts itself every 500 ms on the state's gradual handler. Once the time has
 * passed, cancelAction restores the full target.
 */
package com.soldetra.timeguru;

import android.widget.SeekBar;
import android.widget.TextView;

public class GradualControl implements Runnable {

    private long gradualStartTime;
    public TimeGuruActivity mTGA;
    private SeekBar randomnessSeekBar;
    private TextView randomnessText;
    private final String TAG = GradualControl.class.getSimpleName();
    public final static long DELAY = 500;

    public GradualControl() {
        gradualStartTime = System.currentTimeMillis();
        MetronomeState.engine.setRandomness(0);
    }

    public GradualControl(TimeGuruActivity timeGuruActivity) {
        this();

        mTGA = timeGuruActivity;
        randomnessSeekBar = mTGA.findViewById(R.id.randomnessSeekBar);
        randomnessSeekBar.setSecondaryProgress(0);
    }

    public void cancelAction() {
        MetronomeState.engine.setRandomness(MetronomeState.state.getRandomness() / 100f);
        randomnessSeekBar.setSecondaryProgress(MetronomeState.state.getRandomness());
    }

    @Override
    public void run() {
        long elapsedTime = System.currentTimeMillis() - gradualStartTime;
        // Gradual is stored in seconds. For example, a target of 40 over 10 s at 5000 ms elapsed
        // gives 40*5000/10000 = 20, which is sent to the engine as 0.2.
        long gradualDuration = MetronomeState.state.getGradual() * 1000L;

        if (elapsedTime > gradualDuration) {
            cancelAction();
            return;
        }

        // Ramp randomness linearly up to the target over the gradual duration
        int currentRandomness = (int) ((float) MetronomeState.state.getRandomness() * elapsedTime / gradualDuration);
        MetronomeState.engine.setRandomness(currentRandomness / 100f);
        randomnessSeekBar.setSecondaryProgress(currentRandomness);
        MetronomeState.state.gradualHandler.postDelayed(this, DELAY);
    }
}
