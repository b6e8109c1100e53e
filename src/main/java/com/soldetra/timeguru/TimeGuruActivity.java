/*
 * Runs the main metronome screen, wiring its controls to the shared `engine` and `state` objects.
 * Touch handlers for play/pause, the tempo buttons and seek bar, tap tempo, randomness and the
 * gradual toggle write each change to both objects, and most of them save the state. The meter
 * list in `state` is turned by `newBeats` into a flat `Beat` array that `play` passes to the
 * engine along with this activity. `beatActivity` then lights the matching meter and group buttons
 * for a short time after a given delay. Editing the list while playing rebuilds the beats and
 * restarts playback.
 */
package com.soldetra.timeguru;

import static com.soldetra.timeguru.MetronomeState.engine;
import static com.soldetra.timeguru.MetronomeState.state;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soldetra.timeguru.MetronomeState.Subdivision;

public class TimeGuruActivity extends AbstractActivity {
	
    private MeterAdapter			meterAdapter;
    private SubAdapter				subAdapter;
    private Handler					mBeatHandler;
    private Handler					mTempoHandler;
    private ImageView 				leftButton, rightButton, subLeftButton, subRightButton;
    private ViewPager				viewPager;
    private ViewPager				subviewPager;
    private Button					playPause;
    private ToggleButton			mGradualToggleButton;
    private TextView				presetText;
    
    /**
     * Recent tap times in milliseconds, newest first, where 0 marks an empty slot;
     * `tapTempoPressed` shifts them right on each tap.
     */
    private long[] tapTimes = { 0, 0, 0, 0 };
    
	/**
	 * Number of meter buttons, shown as two pages of 8. It is also the tag where entry buttons
	 * start, and the most entries `meterButtonPressed` will add.
	 */
	private static final int METER_BUTTON_COUNT = 16;
	/**
	 * Together with METER_BUTTON_COUNT it sets the upper bound on tags that `onAdapterClick`
	 * accepts: 16 + 24 = 40.
	 */
	private static final int SUB_BUTTON_OFFSET = 24; 
	private static final long BEAT_HIGHLIGHT_MILLIS = 100;
	private static final String TAG = "TimeGuruActivity"; //$NON-NLS-1$
	private static final int MAXMETERSCOUNT = 16;
	private static final int MAX_TAP_TIMES = 4;
	private static final int TEMPO_REPEAT_MILLIS = 250;
	
	private final Runnable tempoUpRunnable = new Runnable() {
		@Override
		public void run() {
			// Each repeat reads the current seek bar value, so steps continue from wherever the
			// tempo is, including taps or drags made in between.
			TextView tempoText = findViewById(R.id.tempoText);
			SeekBar tempo = findViewById(R.id.tempoSeekBar);
			int bpm = tempo.getProgress();
			bpm += 5;
			if (bpm > 300) {
				bpm = 300;
			}
			tempoText.setText(String.valueOf(bpm));
			tempo.setProgress(bpm);
			tempo.setSecondaryProgress(bpm);
			engine.setTempo(bpm);
			state.setBpm(bpm);
			// Reschedules itself every 250 ms, 5 bpm at a time and capped at 300, until a touch up,
			// cancel or outside removes it.
			mTempoHandler.postDelayed(tempoUpRunnable, TEMPO_REPEAT_MILLIS);
			updatePresetName();
		}
	};
	
	private final Runnable tempoDownRunnable = new Runnable() {
		@Override
		public void run() {
			TextView tempoText = findViewById(R.id.tempoText);
			SeekBar tempo = findViewById(R.id.tempoSeekBar);
			int bpm = tempo.getProgress();
			bpm -= 5;
			if (bpm < 5) {
				bpm = 5;
			}
			tempoText.setText(String.valueOf(bpm));
			tempo.setProgress(bpm);
			tempo.setSecondaryProgress(bpm);
			engine.setTempo(bpm);
			state.setBpm(bpm);
			// Reschedules itself every 250 ms, 5 bpm at a time and floored at 5, until a touch up,
			// cancel or outside removes it.
			mTempoHandler.postDelayed(tempoDownRunnable, TEMPO_REPEAT_MILLIS);
			updatePresetName();
		}
	};
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every view lookup and listener below needs the layout to be set first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        final View mainRoot = findViewById(R.id.mainRoot);
        mainRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener at once makes it run only for the first layout pass.
                mainRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    Log.e("asdf", "screen height: " + getResources().getConfiguration().screenHeightDp);
            }
        });
        
        Button saveLoad = findViewById(R.id.saveLoad);
        saveLoad.setOnClickListener(view -> {
            MyCrashlytics.log("TimeGuruActivity.saveLoad.onClick");
            state.saveState();
            Intent in = new Intent(TimeGuruActivity.this, LoadSaveActivity.class);
            startActivity(in);
        });
        
        playPause = findViewById(R.id.playPause);
        playPause.setOnTouchListener((view, event) -> {
            // Acting on ACTION_DOWN toggles playback when the finger lands rather than on release.
            // Returning true claims the gesture.
            boolean down = event.getAction() == MotionEvent.ACTION_DOWN;
            if (down) {
                MyCrashlytics.log("TimeGuruActivity.playPause.onTouch");
                state.saveState();
                playPausePressed();
                return true;
            }else
                return false;
        });
        
        presetText = findViewById(R.id.presetName);
        
	        leftButton = findViewById(R.id.leftButton);
	        rightButton = findViewById(R.id.rightButton);
	        subLeftButton = findViewById(R.id.subLeftButton);
	        subRightButton = findViewById(R.id.subRightButton);
        
        View tempo = findViewById(R.id.tempoDown);
        tempo.setOnTouchListener((view, event) -> {
            TimeGuruActivity.this.onTempoTouch(view, event);
            // Returning false lets the view go on to detect the long click that starts the
            // repeating step.
            return false;
        });
        tempo.setOnLongClickListener(view -> {
            MyCrashlytics.log("TimeGuruActivity.tempoDown.onLongClick");
            TimeGuruActivity.this.onTempoLongClick(view);
            return false;
        });
        tempo.setLongClickable(true);

        tempo = findViewById(R.id.tempoUp);
        tempo.setOnTouchListener((view, event) -> {
            TimeGuruActivity.this.onTempoTouch(view, event);
            return false;
        });
        tempo.setOnLongClickListener(view -> {
            MyCrashlytics.log("TimeGuruActivity.tempoUp.onLongClick");
            TimeGuruActivity.this.onTempoLongClick(view);
            return false;
        });
        tempo.setLongClickable(true);
        
        viewPager = findViewById(R.id.mainViewPager);
        meterAdapter = new MeterAdapter(this);
        
        subviewPager = findViewById(R.id.subViewPager);

        // The meter pager has two pages of 8 buttons, so only one arrow is shown, pointing to the
        // other page.
        viewPager.setAdapter(meterAdapter);
        viewPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int scrollState) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pageNum) {
                MyCrashlytics.log("TimeGuruActivity.mainViewPager.onPageSelected position: " + pageNum);
				if (pageNum == 0) {
					leftButton.setVisibility(View.INVISIBLE);
					rightButton.setVisibility(View.VISIBLE);
				} else if (pageNum == 1) {
					leftButton.setVisibility(View.VISIBLE);
					rightButton.setVisibility(View.INVISIBLE);
				}
			}
        });
        
        subviewPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int scrollState) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pageNum) {
                MyCrashlytics.log("TimeGuruActivity.subViewPager.onPageSelected position: " + pageNum);
				// The sub pager may have any number of pages. Arrows hide at each end, and on a
				// single page both are hidden.
				if (pageNum == 0) {
					subLeftButton.setVisibility(View.INVISIBLE);
					if (subAdapter != null && subAdapter.getCount() > 1) {
						subRightButton.setVisibility(View.VISIBLE);
					} else {
						subRightButton.setVisibility(View.INVISIBLE);
					}
				} else if (subAdapter != null && pageNum == subAdapter.getCount() - 1) {
					subLeftButton.setVisibility(View.VISIBLE);
					subRightButton.setVisibility(View.INVISIBLE);
				} else {
					subLeftButton.setVisibility(View.VISIBLE);
					subRightButton.setVisibility(View.VISIBLE);
				}
			}
        });
        
        // Sets the arrows for the starting page, since the page listener only fires on later
        // changes.
        if (viewPager.getCurrentItem() == 0) {
        	leftButton.setVisibility(View.INVISIBLE);
        	rightButton.setVisibility(View.VISIBLE);
        } else if (viewPager.getCurrentItem() == 1) {
        	leftButton.setVisibility(View.VISIBLE);
        	rightButton.setVisibility(View.INVISIBLE);
        }
        
        Button makeTap = findViewById(R.id.tap);
        makeTap.setOnClickListener(view -> {
            MyCrashlytics.log("TimeGuruActivity.tap.onClick");
            state.saveState();
            tapTempoPressed();
        });

        Button settingsPage = findViewById(R.id.settings);
        settingsPage.setOnClickListener(view -> {
            MyCrashlytics.log("TimeGuruActivity.settings.onClick");
            state.saveState();
            Intent in = new Intent(TimeGuruActivity.this, SettingsActivity.class);
            startActivity(in);
        });
        
        SeekBar tempoSeekBar = findViewById(R.id.tempoSeekBar);
        tempoSeekBar.setMax(300);
        tempoSeekBar.setProgress(120);
        tempoSeekBar.setSecondaryProgress(120);
        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                MyCrashlytics.log("TimeGuruActivity.tempoSeekBar onProgressChanged progress: " + progress + ", fromUser: " + fromUser);
                state.saveState();
				seekBar.setSecondaryProgress(progress);
				float bpm = 0;
				// Values below 5 are shown and sent to the engine as 5. For example, dragging to 2
				// shows "5" and plays at 5 bpm.
				if (progress < 5) {
					progress = 5;
					bpm = progress;
				} else if (progress > 300) {
					progress = 300;
					bpm = progress;
				} else {
					bpm = progress;
				}
				TextView tempoText = findViewById(R.id.tempoText);
				tempoText.setText(String.valueOf(progress));
				engine.setTempo(bpm);
				state.setBpm(progress);
				updatePresetName();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
        
        SeekBar randomnessSeekBar = findViewById(R.id.randomnessSeekBar);
        randomnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                MyCrashlytics.log("TimeGuruActivity.randomnessSeekBar onProgressChanged progress: " + progress + ", fromUser: " + fromUser);
                state.saveState();
				seekBar.setSecondaryProgress(progress);
				float randomness = progress;
				TextView randomnessText = findViewById(R.id.randomnessText);
				randomnessText.setText(progress + "%"); //$NON-NLS-1$
				// The bar works in percent, while the engine takes a fraction: 25 becomes 0.25.
				engine.setRandomness(randomness / 100.0f);
				state.setRandomness(progress);
				updatePresetName();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
        
        mGradualToggleButton = findViewById(R.id.gradualToggleButton);
        mGradualToggleButton.setOnCheckedChangeListener((button, isChecked) -> {
            MyCrashlytics.log("TimeGuruActivity.gradualToggleButton.onCheckedChange isChecked: " + isChecked);
            state.setGradIsOn(isChecked);
            // While stopped only the flag is stored, and `play` starts gradual control later.
            // While running, a new GradualControl is posted after its delay, or the current one is
            // removed and cancelled.
            if (engine.isRunning() && isChecked) {
                state.gradualControl = new GradualControl(TimeGuruActivity.this);
                state.gradualHandler.removeCallbacks(state.gradualControl);
                state.gradualHandler.postDelayed(state.gradualControl, GradualControl.DELAY);
            } else if (engine.isRunning() && state.gradualControl != null && !isChecked) {
                state.gradualHandler.removeCallbacks(state.gradualControl);
                state.gradualControl.cancelAction();
                state.gradualControl = null;
            }
            state.saveState();
            updatePresetName();
        });
        
        // Registers this activity with the shared state.
        state.setTga(this);
        
        // Needs subviewPager, the sub arrow buttons, playPause and mGradualToggleButton to be
        // assigned above.
        refreshAdapter();
        refreshLayout();
        
		mBeatHandler = new Handler();
		mTempoHandler = new Handler();
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    	// Restores the controls from the shared state when returning to this screen, since other
    	// screens may have changed it.
    	refreshLayout();
    }

	@Override
	protected void onResume() {
		super.onResume();
		updatePresetName();
	}
    
    private void refreshLayout() {
		// The button shows stop while playing and play while stopped.
		if (engine.isRunning()) {
			playPause.setBackgroundResource(R.drawable.stop);
		} else {
			playPause.setBackgroundResource(R.drawable.play);
		}
    	SeekBar rand = findViewById(R.id.randomnessSeekBar);
		// Setting a seek bar to a different value also runs its change listener, which sends the
		// same value to the engine and saves the state.
		rand.setProgress(state.getRandomness());
		rand.setSecondaryProgress(state.getRandomness());
		TextView randomText = findViewById(R.id.randomnessText);
		randomText.setText(state.getRandomness() + "%");
		SeekBar tempo = findViewById(R.id.tempoSeekBar);
      	tempo.setProgress(state.getBpm());
      	tempo.setSecondaryProgress(state.getBpm());
      	TextView tempoText = findViewById(R.id.tempoText);
      	tempoText.setText(String.valueOf(state.getBpm()));
      	mGradualToggleButton.setChecked(state.getGradIsOn());
      	updatePresetName();
        refreshAdapter();
    }
    
    public void onAdapterClick(View view) {
    	// View tags are numeric strings. Tags 0–15 are meter buttons, and tags from 16 up address
    	// the state entry at tag − 16.
    	int tag = Integer.parseInt((String) view.getTag());
    	System.out.println("Tag: " + tag);
    	if (tag >= 0 && tag < METER_BUTTON_COUNT + SUB_BUTTON_OFFSET) {
        	if (tag < METER_BUTTON_COUNT) {
		        meterButtonPressed((Button)view);
	        } else if (tag < state.entryCount() + METER_BUTTON_COUNT) {
	        	if (view instanceof MeterButton) {
	        		muteRemoveButtonPressed((MeterButton)view);
	        	} else {
	        		subdivisionButtonPressed((ImageMeterButton)view);
	        	}
	        }
    	}
        state.saveState();
    }
    
    private void playPausePressed() {
    	if (engine.isRunning()) {
    		stop();
    	} else {
    		play();
    	}
    }
    
    public void play() {
    	playPause.setBackgroundResource(R.drawable.stop);
    	// The beats are rebuilt from the current state on every start, so the engine always plays
    	// the latest meter list.
    	engine.play(this, newBeats());
		if (state.getGradIsOn() == true) {
			state.gradualControl = new GradualControl(this);
			state.gradualHandler.removeCallbacks(state.gradualControl);
			state.gradualHandler.postDelayed(state.gradualControl, GradualControl.DELAY);
		}
    }
    
    public void stop() {
    	playPause.setBackgroundResource(R.drawable.play);
		engine.stop();
		// Drops highlight callbacks still queued by `beatActivity` so no button lights up after
		// stopping.
		mBeatHandler.removeCallbacksAndMessages(null);
		clearAllButtonHighlights();
		if (state.gradualControl != null) {
			state.gradualHandler.removeCallbacks(state.gradualControl);
			state.gradualControl.cancelAction();
			state.gradualControl = null;
		}
    }
    
    private void tempoButtonPressed(View button) {
    	TextView tempoText = findViewById(R.id.tempoText);
    	SeekBar tempo = findViewById(R.id.tempoSeekBar);
    	int bpm = tempo.getProgress();
    	// Identifies the button by comparing it with the view looked up by id. One press moves the
    	// tempo by 1 bpm, limited to 5..300, so pressing up at 300 leaves it at 300.
    	if (button == findViewById(R.id.tempoDown)) {
        	bpm--;
        } else if (button == findViewById(R.id.tempoUp)) {
    		bpm++;
        }
        bpm = Math.min(300, Math.max(5, bpm));
        tempoText.setText(String.valueOf(bpm));
        tempo.setProgress(bpm);
        tempo.setSecondaryProgress(bpm);
        engine.setTempo(bpm);
        state.setBpm(bpm);
        updatePresetName();
    }
    
    private void tapTempoPressed() {
    	float sumBeatTime = 0;
    	float sumWeights = 0;
    	int numTaps = 0;
    	long tapTime = System.currentTimeMillis();
    	
    	// A tap later than the slowest beat (60 / minTempo s) after the last one starts a new history.
    	if (tapTimes == null || tapTime - tapTimes[0] > 60000 / MetronomeEngine.Companion.getMinTempo()) {
    		tapTimes = new long[MAX_TAP_TIMES];
    	}
    	
    	int len = tapTimes.length;

    	// Shifts older taps one slot right, dropping the oldest, so index 0 always holds the
    	// newest tap.
    	System.arraycopy(tapTimes, 0, tapTimes, 1, len - 1);
    	tapTimes[0] = tapTime;
    	    	
    	// Counts taps up to the first empty slot. After a reset only the new tap is non-zero.
    	for (int i = 0; i < len; i++) {
    		if (tapTimes[i] != 0) {
    			numTaps++;
    		} else {
    			break;
    		}
    	}
    	
    	// Newer intervals are weighted more heavily than older ones
    	int weight = 0;
    	for (int i = 1; i < numTaps; i++) {
    		weight++;
    		// Each interval between neighbouring taps gets weight 10/w, where w counts up from the
    		// newest one. With four taps, the newest interval weighs 10, the next 5 and the oldest
    		// 10/3. Taps at 0, 500, 1000 and 1500 ms give 0.5 s intervals, so the beat time is 0.5
    		// and the tempo is 120 bpm.
    		sumBeatTime += (tapTimes[i - 1] - tapTimes[i]) / 1000.0 * (10.0 / weight);
    		sumWeights += 10.0 / weight;
    	}
    	
    	// With a single tap no interval exists: 0 / 0 gives NaN, which casts to a bpm of 0. The
    	// first tap therefore only records a time and changes nothing.
    	float beatTime = sumBeatTime / sumWeights;
    	int bpm = (int)(60.0 / beatTime);
    	if (bpm > 0) {
    		// Limits the result to the engine's tempo range before applying it to the engine,
    		// state, seek bar and label.
    		if (bpm < MetronomeEngine.Companion.getMinTempo()) bpm = (int)MetronomeEngine.Companion.getMinTempo();
    		if (bpm > MetronomeEngine.Companion.getMaxTempo()) bpm = (int)MetronomeEngine.Companion.getMaxTempo();
    		engine.setTempo(bpm);
    		state.setBpm(bpm);
    		SeekBar tempo = findViewById(R.id.tempoSeekBar);
        	tempo.setProgress(bpm);
        	tempo.setSecondaryProgress(bpm);
    		TextView tempoText = findViewById(R.id.tempoText);
    		tempoText.setText(String.valueOf(bpm));
            updatePresetName();
    	}
    }

	private void meterButtonPressed(Button button) {
		// The button's label is its beat count. A new entry is unmuted and uses quarter-note
		// subdivision.
		int m = Integer.valueOf(button.getText().toString());
		if (state.entryCount() < METER_BUTTON_COUNT) {
			state.addEntry(new MetronomeState.Entry(m, false, Subdivision.FOURTH));
		}
		refreshAdapter();
		restartIfNecessary();
        updatePresetName();
	}
	
	private void muteRemoveButtonPressed(Button button) {
		int index = Integer.parseInt((String) button.getTag()) - METER_BUTTON_COUNT;
		if (index < state.entryCount()) {
			// Toggles the mute flag, then restarts playback so the beats carry the new flag.
			state.setMuted(index, !(state.getEntry(index).getMuted()));
			restartIfNecessary();
		}
		refreshAdapter();
		updatePresetName();
	}
	
	/**
	 * Removing an entry shifts later entries down, so playback and the adapters are rebuilt right
	 * away, and the state is saved.
	 */
	void removeEntry(int index) {
		state.removeEntry(index);
    	restartIfNecessary();
    	refreshAdapter();
        updatePresetName();
        state.saveState();
	}
	
	private void subdivisionButtonPressed(ImageMeterButton button) {
		int index = Integer.parseInt((String) button.getTag()) - METER_BUTTON_COUNT;
		// Advances the entry to its subdivision's `next()` value.
		state.setSubdivision(index, state.getEntry(index).getSubdivision().next());
		restartIfNecessary();
		refreshAdapter();
        updatePresetName();
	}
	
	/**
	 * Replaces the beats while playing without touching gradual control, unlike `stop`. Queued
	 * highlights from the old beats are dropped first.
	 */
	private void restartIfNecessary() {
		if (engine.isRunning()) {
			engine.stop();
			mBeatHandler.removeCallbacksAndMessages(null);
			clearAllButtonHighlights();
			engine.play(this, newBeats());
		}
	}
    
    void refreshAdapter() {
    	// The adapter is created once and later only notified, so the pager keeps its current
    	// page.
    	if (subAdapter != null) {
    		subAdapter.notifyDataSetChanged();
    	} else {
    		subAdapter = new SubAdapter(this);
    		subviewPager.setAdapter(subAdapter);
    	}
    	
    	// Same arrow rules as the sub pager's page listener, reapplied because the page count may
    	// have changed.
    	int pageNum = subviewPager.getCurrentItem();
    	if (pageNum == 0) {
			subLeftButton.setVisibility(View.INVISIBLE);
			if (subAdapter != null && subAdapter.getCount() > 1) {
				subRightButton.setVisibility(View.VISIBLE);
			} else {
				subRightButton.setVisibility(View.INVISIBLE);
			}
		} else if (subAdapter != null && pageNum == subAdapter.getCount() - 1) {
			subLeftButton.setVisibility(View.VISIBLE);
			subRightButton.setVisibility(View.INVISIBLE);
		} else {
			subLeftButton.setVisibility(View.VISIBLE);
			subRightButton.setVisibility(View.VISIBLE);
		}
    }
    
	/**
	 * Both pagers show 8 buttons per page. For beatNumber 11 the meter pager moves to page 1 and
	 * highlights button "3".
	 */
	public void beatActivity(final Beat beat, int delayMillis) {
		mBeatHandler.postDelayed(() -> {
            viewPager.setCurrentItem(beat.beatNumber / 8);
            subviewPager.setCurrentItem(beat.groupNumber/8);
            if (meterAdapter != null) {
                // The highlight is removed BEAT_HIGHLIGHT_MILLIS (100 ms) after it is shown.
                meterAdapter.setSelected(String.valueOf(beat.beatNumber % 8), beat.beatNumber / 8, true);
            }
            // The group button lights only on the first beat of its group.
            if (beat.beatNumber == 0) {
                if (subAdapter != null) {
                    subAdapter.setSelected(beat.groupNumber % 8, beat.groupNumber / 8, true);
                }
            }
            mBeatHandler.postDelayed(() -> {
                if (meterAdapter != null) {
                    meterAdapter.setSelected(String.valueOf(beat.beatNumber % 8), beat.beatNumber / 8, false);
                }
                if (beat.beatNumber == 0) {
                    if (subAdapter != null) {
                        subAdapter.setSelected(beat.groupNumber % 8, beat.groupNumber / 8, false);
                    }
                }

            }, BEAT_HIGHLIGHT_MILLIS);
        }, delayMillis);
	}
	
	private void clearAllButtonHighlights() {
		// Covers all 16 meter buttons as index i % 8 on page i / 8.
		for (int i = 0; i < METER_BUTTON_COUNT; i++) {
            if (meterAdapter != null) {
                meterAdapter.setSelected(String.valueOf(i % 8), i / 8, false);
            }
		}

        if (subAdapter != null) {
            subAdapter.clearAll();
        }
	}
	
	private Beat[] newBeats() {
		int sum = 0;
		Beat[] beats;
		// With no entries, the engine gets one unmuted quarter-note beat with groupNumber -1. The
		// loops below then do nothing, since they also run over zero entries.
		if (state.entryCount() == 0) {
			Beat beat = new Beat();
			if (state.getSpoken()) {
				beat.soundIndex = state.getSoundIndex();
			} else {
				beat.soundIndex = state.getSoundIndex() + 1;
			}
			beat.beatNumber = 0;
			beat.subdivision = MetronomeState.Subdivision.FOURTH;
			beat.mute = false;
			beat.groupNumber = -1;
			beats = new Beat[] { beat };
		} else {
			for (int i = 0; i < state.entryCount(); i++) {
				sum += state.getEntry(i).getMeter();
			}
			// One beat for each counted beat of every entry. Entries with meters 3 and 2 give 5
			// beats with beatNumber 0,1,2,0,1 and groupNumber 0,0,0,1,1.
			beats = new Beat[sum];
		}
		if (!state.getSpoken()) {
			int index = 0;
			for (int i = 0; i < state.entryCount(); i++) {
				MetronomeState.Entry entry = state.getEntry(i);
				int beatCount = entry.getMeter();
				boolean mute = entry.getMuted();
				Subdivision subdivision = entry.getSubdivision();
				for (int j = 0; j < beatCount; j++) {
					Beat beat = new Beat();
					// In this mode the first beat of each group uses soundIndex, for example as an
					// accent, and every other beat uses soundIndex + 1.
					if (j == 0) {
						beat.soundIndex = state.getSoundIndex();
					} else {
						beat.soundIndex = state.getSoundIndex() + 1;
					}
					beat.subdivision = subdivision;
					beat.beatNumber = j;
					beat.groupNumber = i;
					beat.mute = mute;
					beats[index] = beat;
					index++;
				}
			}
		} else {
			int index = 0;
			for (int i = 0; i < state.entryCount(); i++) {
				MetronomeState.Entry entry = state.getEntry(i);
				int beatCount = entry.getMeter();
				boolean mute = entry.getMuted();
				Subdivision subdivision = entry.getSubdivision();
				for (int j = 0; j < beatCount; j++) {
					Beat beat = new Beat();
					// In spoken mode each beat uses its own sound, counting up from soundIndex by
					// its position in the group. A 3-beat group uses soundIndex, +1 and +2.
					beat.soundIndex = state.getSoundIndex() + j;
					beat.subdivision = subdivision;
					beat.beatNumber = j;
					beat.groupNumber = i;
					beat.mute = mute;
					beats[index] = beat;
					index++;
				}
			}
		}
		return(beats);
	}
	
	private void updatePresetName() {
		// A null preset name shows as an empty label.
		if (state.getPresetName() != null) {
			presetText.setText(state.getPresetName());
		} else {
			presetText.setText("");
		}
	}
	
	private void onTempoTouch(View view, MotionEvent event) {
        // A press steps the tempo once. Release, cancel or a touch outside stops any repeating
        // step started by a long click.
        if (event.getAction() == MotionEvent.ACTION_DOWN) { 
        	tempoButtonPressed(view);
        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) { 
        	mTempoHandler.removeCallbacks(tempoUpRunnable);
	        mTempoHandler.removeCallbacks(tempoDownRunnable);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) { 
        	mTempoHandler.removeCallbacks(tempoUpRunnable);
    		mTempoHandler.removeCallbacks(tempoDownRunnable);
        }
	}
	
	private void onTempoLongClick(View view) {
		// Starts the repeating runnable right away. It keeps posting itself until `onTempoTouch`
		// removes it.
		if (view.getId() == R.id.tempoDown) {
     	   mTempoHandler.post(tempoDownRunnable);
        } else if (view.getId() == R.id.tempoUp) {
     	   mTempoHandler.post(tempoUpRunnable);
        }
	}
	
    @Override
    protected void onDestroy() {
        // Stops playback before the activity goes away.
        if (engine.isRunning()) {
            engine.stop();
        }
        super.onDestroy();
    }
}
