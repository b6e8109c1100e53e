/*
 * Settings screen that loads the shared MetronomeState into its controls and writes the user's
 * changes back to it. The rate button, gradual-duration choices and sound list call saveState
 * after each change; the screen-timeout toggle goes to the shared keep-screen-on value instead.
 * Picking a sound while the engine runs re-points the engine's beats at the new sound. When the
 * engine is stopped, picking a sound plays a short demo instead: a Handler chain plays each sound
 * of the chosen set in turn through a static AudioTrack. The track and any pending demo step live
 * in fields, so a new pick and onDestroy can cancel and release them.
 */
package com.soldetra.timeguru;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import junit.framework.Assert;

public class SettingsActivity extends AbstractActivity {
	
	private static final String TAG = "SettingsActivity";
	/**
	 * Number of consecutive sound buffers the demo plays for a click sound set, and for a spoken
	 * set below.
	 */
	private static final int CLICK_COUNT = 2;
	private static final int SPOKEN_COUNT = 16;
	
	/**
	 * Current demo track; it is released before a replacement is made and again in onDestroy.
	 */
	private AudioTrack audioTrack;
	private Handler demoHandler;
	/**
	 * Offset from the selected sound index to the buffer the next demo step plays.
	 */
	private int demoIndex;
	private Runnable demoRunnable;
	private SoundsAdapter soundsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		Toolbar myToolbar = findViewById(R.id.toolbar);
		Assert.assertNotNull(myToolbar);
		setSupportActionBar(myToolbar);
		Button rateButton = findViewById(R.id.rateButton);
		// Saves state before leaving for the rating link; if no installed app can view the link,
		// the failure is only logged.
		rateButton.setOnClickListener(view -> {
        MyCrashlytics.log("SettingsActivity.rateButton.onClick");
        MetronomeState.state.saveState();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.rate_this_app_link)));
        try {
            startActivity(i);
        } catch (android.content.ActivityNotFoundException e) {
            Log.e(TAG, "couldn't launch rating", e);
        }
    });
      Button help = findViewById(R.id.help);
      help.setOnClickListener(view -> {
        MyCrashlytics.log("SettingsActivity.help.onClick");
        helpPressed();
      });
		RadioGroup gradualTimeRadioButtonGroup = findViewById(R.id.gradualTimeRadioButtonGroup);
		// If the stored duration is not 15, 30, 60 or 120 seconds, no case matches and 0 is passed
		// to check.
		int radioButtonId = 0; // default case 
		switch(MetronomeState.state.getGradual()) {
			case 15:
				radioButtonId = R.id.gradualTimeRadioButton1;
				break;
			case 30:
				radioButtonId = R.id.gradualTimeRadioButton2;
				break;
			case 60:
				radioButtonId = R.id.gradualTimeRadioButton3;
				break;
			case 120:
				radioButtonId = R.id.gradualTimeRadioButton4;
				break;
		}
		gradualTimeRadioButtonGroup.check(radioButtonId);
		// The listener is attached after the initial check, so restoring the saved choice does not
		// log or save; an unknown button id throws.
		gradualTimeRadioButtonGroup.setOnCheckedChangeListener((group, checkedId) -> {
			int seconds = 0;
            switch(checkedId) {
				case R.id.gradualTimeRadioButton1:
				    MyCrashlytics.log("SettingsActivity.gradualTimeRadioButton1.onChecked");
                    seconds = 15;
					break;
				case R.id.gradualTimeRadioButton2:
				    MyCrashlytics.log("SettingsActivity.gradualTimeRadioButton2.onChecked");
                    seconds = 30;
					break;
				case R.id.gradualTimeRadioButton3:
				    MyCrashlytics.log("SettingsActivity.gradualTimeRadioButton3.onChecked");
                    seconds = 60;
					break;
				case R.id.gradualTimeRadioButton4:
				    MyCrashlytics.log("SettingsActivity.gradualTimeRadioButton4.onChecked");
                    seconds = 120;
					break;
				default:
				    throw new UnsupportedOperationException();
			}
			MetronomeState.state.setGradual(seconds);
			MetronomeState.state.saveState();
        });
		ToggleButton preventSleepButton = findViewById(R.id.preventSleepButton);
		// The toggle is set before its listener is attached, so restoring the value does not feed
		// it back.
		preventSleepButton.setChecked(AbstractActivity.Companion.getKeepScreenOn().getValue());
		preventSleepButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
		    MyCrashlytics.log("SettingsActivity.preventSleepButton.onCheckedChanged isChecked: " + isChecked);
            AbstractActivity.Companion.getKeepScreenOn().accept(isChecked);
        });
		ListView soundsListView = findViewById(R.id.soundsListView);
		SoundFileLoader soundFileLoader = new SoundFileLoader(this);
		String[] soundsListItems = soundFileLoader.getSoundsStrings();
		soundsAdapter = new SoundsAdapter(this, R.layout.sounds_list_item, soundsListItems);
		soundsAdapter.setSelected(MetronomeState.state.getSoundsListIndexFromSoundIndex());
		soundsListView.setAdapter(soundsAdapter);
		soundsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                MyCrashlytics.log("SettingsActivity.soundsListView.onItemClick position: " + position);
                soundsAdapter.setSelected(position);
                soundsAdapter.notifyDataSetChanged();
                MetronomeState.state.setSoundIndexFromArrayListIndex(position);
                // While playing, each beat's sound index is edited in place. For a spoken set
                // every beat gets base plus its beat number; for clicks beat 0 gets base and the
                // others base + 1. With base 10, beat 3 gets 13 when spoken and 11 when clicking.
                if(MetronomeState.engine.isRunning()) {
                    Beat[] beats = MetronomeState.engine.getBeats();
                    boolean spoken = MetronomeState.state.getSpoken();
                    for (Beat beat : beats) {
                        if (spoken) {
                            beat.soundIndex = MetronomeState.state.getSoundIndex() + beat.beatNumber;
                        } else {
                            if (beat.beatNumber == 0) {
                                beat.soundIndex = MetronomeState.state.getSoundIndex();
                            } else {
                                beat.soundIndex = MetronomeState.state.getSoundIndex() + 1;
                            }
                        }
                    }
                } else {
                    // play demo
                    if (demoHandler != null) {
                        // Cancels a demo still in progress so two chains never play in turn over
                        // each other.
                        demoHandler.removeCallbacks(demoRunnable);
                        demoHandler = null;
                    }
                    // Each pick restarts the demo from the first sound of the set.
                    demoIndex = 0;
                    demoHandler = new Handler();
                    demoRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The channel config follows the engine's channel count: 1 gives mono,
                            // 2 gives stereo, and any other count keeps the invalid constant.
                            int channelConfig = android.media.AudioFormat.CHANNEL_INVALID;
                            if (MetronomeState.engine.getAudioFormat().numChannels == 1) {
                                channelConfig = android.media.AudioFormat.CHANNEL_OUT_MONO;
                            } else if (MetronomeState.engine.getAudioFormat().numChannels == 2) {
                                channelConfig = android.media.AudioFormat.CHANNEL_OUT_STEREO;
                            }
                            // The sample size maps the same way: 16 gives 16-bit PCM, 8 gives
                            // 8-bit PCM, and any other size keeps the invalid encoding.
                            int audioFormat = android.media.AudioFormat.ENCODING_INVALID;
                            if (MetronomeState.engine.getAudioFormat().sampleSize == 16) {
                                audioFormat = android.media.AudioFormat.ENCODING_PCM_16BIT;
                            } else if (MetronomeState.engine.getAudioFormat().sampleSize == 8) {
                                audioFormat = android.media.AudioFormat.ENCODING_PCM_8BIT;
                            }
                            SoundBuffer soundBuffer = MetronomeState.engine.getSoundBuffers()[MetronomeState.state.getSoundIndex() + demoIndex];
                            // The track's buffer is sized to the data chunk, so the whole sound
                            // fits in one static write.
                            int bufferSizeInBytes = soundBuffer.sdCk.ckSize;
                            // release the previous demo track before creating a new one
                            if (audioTrack != null) {
                                audioTrack.flush();
                                audioTrack.release();
                            }
                            // MODE_STATIC holds the whole clip in the track, so the data must be
                            // written before play.
                            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, (int) MetronomeState.engine.getAudioFormat().sampleRate, channelConfig, audioFormat, bufferSizeInBytes, AudioTrack.MODE_STATIC);
                            audioTrack.write(soundBuffer.sdCk.ckData, 0, bufferSizeInBytes);
                            try {
                                // play throws IllegalStateException if the track did not
                                // initialize, so the next step is only scheduled after a
                                // successful start.
                                audioTrack.play();
                                demoIndex++;
                                // && binds tighter than ||, so the limit follows the spoken flag.
                                // For clicks, the first run plays buffer 0 and reposts since 1 <
                                // 2. The second run plays buffer 1, reaches 2 and stops. A spoken
                                // set plays 16 sounds 200 ms apart.
                                if(MetronomeState.state.getSpoken() && demoIndex < SPOKEN_COUNT || !MetronomeState.state.getSpoken() && demoIndex < CLICK_COUNT) {
                                    demoHandler.postDelayed(this, 200);
                                }
                            } catch (IllegalStateException e) {
                                audioTrack.release();
                                Log.e(TAG, "error initializing track", e);
                            }
                        }
                    };
                    // The first step runs as soon as the main thread's queue reaches it; later
                    // steps repost themselves.
                    demoHandler.post(demoRunnable);
                }
                // Both branches end by saving the new sound choice.
                MetronomeState.state.saveState();
            }
        });
	}


	private void helpPressed() {
		// Shows a fixed-text usage dialog with a single OK button that dismisses it; nothing is
		// saved.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Info");
        alertDialog.setMessage("Meter select: Choose the number of beats per measure (1 through 16) by touching numbers in the top row. The number of beats per measure then appears in the 2nd row, with the beat value appearing in the 3rd row. Touching 2nd row selected meter numbers once will mute the meter; swiping downward on a meter slot will remove it. Touching the note values in the 3rd row cycles through meter note values (quarter, dotted-8th, 8th, 8th-tripplet, 16th and half-note). You can combine simple, compound, complex and mixed meters and accent patterns by selecting multiple meter numbers (Ex:  3/4+4/4, or 5/8+2/4). You can also create rhythmic patterns by muting selected meters (Ex: for a 3-2 latin clave, select 3 dotted-8ths, 1/16th-mute, 1 8th, and 1 quarter.) \n\nRandom mute: Adjusting the slider controls the percentage of metronome beats that are muted (play silently)in a random or an unpredictable way.  Set to 0% the metronome sound is never muted; set to 100% the sound is always muted. \n\nGradual:  When gradual is on (orange), it means that the random muting does not occur immediately, but gradually goes up to the percentage set with the random mute slider over a selectable period of time (set in the settings page).  When gradual is off, it means that random muting begins immediately upon starting the metronome. \n\nTempo:  Can be set with the slider, up/down arrows, or with the Tap button.  The value is the number of beats (or quarter notes) per minute. \n\nPresets: You can save, name and load your meter, random mute, tempo and sound settings with the Preset button in the upper right hand corner. \n\nSettings Page \n\nGradual duration:  The time period over which the random mute takes full effect, from zero to the percentage set with the random mute slider. \n\nScreen Timeout:  When On, Time Guru will dim according to your device's Display settings; when off, the Time Guru screen will remain on. \n\nSounds:  The metronome sound can be changed while the metronome is playing.  Included in the sounds are human voice and robot sounds that count the time according to the selected meter. \n\nConcept:  Jordan Fields\n\nProgramming:  Sam Rivers, Lee Carter & Dana Moore\n\nSupport: support@metronome-app.example\n\nPrivacy Policy: https://metronome-app.example/privacy/");

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                (dialog, which) -> dialog.dismiss());
        alertDialog.show();
	}

	/**
	 * Drops a pending demo step and releases the last demo track when the screen goes.
	 */
	@Override
	protected void onDestroy() {
		if (demoHandler != null) {
			demoHandler.removeCallbacks(demoRunnable);
		}
		if (audioTrack != null) {
			audioTrack.release();
		}
		super.onDestroy();
	}
	
}
