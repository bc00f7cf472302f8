/*
 * Builds and lays out the app's main control surface as a RelativeLayout: a centered
 * InstrumentPanel, an instrument list on the left, a filterable rhythm list on the right, a
 * RangeBar strip under the keyboard, a tempo knob and a grid of ImageButtons. The constructor
 * calls initViews, which creates and adds every child, wires the buttons in setupButtonListeners
 * and fills both adapters; onLayout then places each child by hand from the panel size. Actions go
 * to shared singletons such as PianoView.instance, PitchPlayer.instance, RhythmManager and
 * MainActivity's static methods. Fade, record, song and ad timers run on Timer threads and hand UI
 * work to main-looper Handlers. When unlicensed, setupAdOverlay adds badges and a banner, and
 * picking a locked item spends a token or opens billing.
 */
package com.dortalix.portableorg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import com.dortalix.portableorg.Listeners.MenuListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements MenuListener so that InstrumentPanel can report color and visible-keys menu values
 * back through onValuesChanged; setupButtonListeners registers this panel with
 * controlView.setMenuListener.
 */
public final class ControlPanel extends RelativeLayout implements MenuListener {
	private final SharedPreferences prefs;
	private final int defaultPadding;
	/**
	 * Knob index drives the rhythm tempo: onIndexChanged scales index*150/100 and adds 50, so
	 * index 0 gives 50 and index 99 gives 148+50=198; setVolume applies the inverse mapping to
	 * move the knob.
	 */
	RotaryKnob volumeKnob;
	private ImageButton scrollLeftButton;
	private ImageButton scrollRightButton;
	private ImageButton seekBackButton;
	private ImageButton secondaryButton;
	private ImageButton stopButton;
	private ImageButton seekForwardButton;
	private ImageButton shareButton;
	private ImageButton websiteButton;
	private ImageButton toggleButton;
	private ImageButton octaveUpButton;
	private ImageButton octaveDownButton;
	private ImageButton resetButton;
	private ImageButton startButton;
	private ImageButton recordButton;
	private ImageButton stopRecordButton;
	private ImageButton playSongButton;
	private ImageButton loopButton;
	private ImageButton attackButton;
	private ImageButton pauseButton;
	private ImageButton fadeOutButton;
	private ImageButton fadeInButton;
	private ImageButton iconButton;
	private ImageButton soundAButton;
	private ImageButton soundBButton;
	private ImageButton soundCButton;
	private final Context context;
	private final AttributeSet attrs;
	/**
	 * Strip along the bottom edge that shows which keys are on screen; updateKeyBounds sets its
	 * range after every scroll or resize.
	 */
	private RangeBar keyboardView;
	/**
	 * Right list shows rhythm names from RhythmManager, rebuilt with a filtered adapter whenever
	 * searchField text changes.
	 */
	ListView rightList;
	/**
	 * Left list shows the instrument names and icons supplied by controlView; a tap goes to
	 * selectPianoKey.
	 */
	ListView leftList;
	PatternButtonAdapter leftAdapter;
	ButtonListAdapter rightAdapter;
	/**
	 * Panel origin and size captured in onLayout; panelWidth also bounds the scroll-right button's
	 * clamp.
	 */
	private int layoutLeft;
	private int layoutTop;
	private int panelWidth;
	private int panelHeight;
	/**
	 * Rhythm model created in initViews; supplies the lock flags, maps filtered list positions,
	 * toggles play and takes the tempo percent.
	 */
	private RhythmManager keyModel;
	/**
	 * Last instrument position applied by selectPianoKey; updateKeyBounds uses it to find the
	 * highest note.
	 */
	private int selectedIndex = 0;
	/**
	 * -1 means no key chosen yet; playCurrentKey then falls back to key 18.
	 */
	private int activeKey = -1;
	/**
	 * Refreshed from leftAdapter.getCount() each time a highlight runs, so it follows the adapter
	 * size.
	 */
	private int keyCount = 44;
	private boolean playingSong = false;
	/**
	 * Last horizontal scroll offset of PianoView in pixels, as returned by its scroll and
	 * octave-step calls.
	 */
	private int scrollX = 0;
	/**
	 * Recomputed in onLayout as a quarter of the height above the bottom strip.
	 */
	private int thumbWidth = 45;
	private int thumbHeight = 45;
	private EditText searchField;
	private int defaultChannel;
	private int volumeLevel;
	/**
	 * Set by initVolumeSlider so that the next onLayout recomputes positions even when the size
	 * has not changed.
	 */
	boolean layoutRequested;
	/**
	 * While true, selectPianoKey only nudges the keyboard and refreshes bounds; both highlight
	 * methods reset it to false.
	 */
	boolean isBusy = false;
	/**
	 * Flipped by toggleButton, whose background shows the current state; read through
	 * isFlagEnabled.
	 */
	boolean flagEnabled = true;
	ImageButton instagramButton;
	CenteredTextView tokenBadge;
	private CenteredTextView helpBadge;
	/**
	 * Fade timers: a non-null field means that fade is running, and each click handler checks
	 * these before it starts its own fade.
	 */
	Timer fadeInTimer;
	Timer fadeOutTimer;
	Timer restoreTimer;
	private View backgroundView;
	boolean menuToggled = false;
	private int layoutWidth;
	private int layoutHeight;
	private int layoutSpacing;
	private InstrumentPanel controlView;
	/**
	 * False puts the ad overlay in place and locks flagged list items behind tokens or billing;
	 * re-read in initViews and changed by setControlsHidden.
	 */
	private boolean licensed;
	/**
	 * Keys shown per screen, persisted under "audiospiano_visible_key" with default 14;
	 * setVisibleKeys keeps it at least 7 and at most the keyboard's key count.
	 */
	private int visibleKeys;
	private ImageButton scrollHomeButton;
	private ImageButton scrollEndButton;
	private ImageButton musicBrowserButton;
	/**
	 * List origin; set to 0 only on the first layout, while laidOut is still false.
	 */
	private int listLeft;
	private int listTopOffset;
	/**
	 * Alternates on each 500 ms record tick to blink the record button.
	 */
	boolean recordBlink = true;
	Handler recordHandler;
	Timer recordTimer;
	TimerTask recordTask;
	/**
	 * Advanced in the second half of each badge color cycle and wrapped to 0 when it reaches 50.
	 */
	int cycleCounter = 0;
	boolean recording = false;
	/**
	 * Data directory plus "/", captured when a recording starts.
	 */
	String recordPath;
	Timer adTimer;
	Timer songTimer;
	TimerTask songTask;
	/**
	 * Forces onLayout to recompute; set by setPlaybackEnabled and by updateListSelection whenever
	 * the adapter has rows.
	 */
	boolean needsRelayout = false;
	/**
	 * Width of each side list; onLayout sets it to the space left of the button grid beside
	 * controlView.
	 */
	int sideWidth;
	/**
	 * Panel index shown by controlView, kept in 0..10 by wrapping in octaveUp and octaveDown.
	 */
	private int octaveIndex;
	public static Bitmap panelBitmap;

	/**
	 * Main-looper handlers let Timer threads and other callers post UI changes to the UI thread.
	 */
	Handler fadeOutHandler = new Handler(Looper.getMainLooper());
	Handler unusedHandler = new Handler(Looper.getMainLooper());
	Handler adHandler = new Handler(Looper.getMainLooper());
	Handler menuHandler = new Handler(Looper.getMainLooper());
	Handler uiHandler = new Handler(Looper.getMainLooper());
	Handler idleHandler = new Handler(Looper.getMainLooper());
	/**
	 * Points at the most recently constructed panel, set in the constructor.
	 */
	public static ControlPanel instance;

	/**
	 * True after the first full layout, so the list origin and layout sizes are computed only
	 * once.
	 */
	private boolean laidOut = false;

	/**
	 * Each array holds a raw resource's start offset and length inside the package, filled by
	 * loadSoundRange before the pair is handed to the player.
	 */
	long soundRangeA[];
	long soundRangeB[];
	long soundRangeC[];
	long soundRangeD[];



	/**
	 * Order matters: KeyBitmaps and the preferences must exist before initViews, which uses
	 * visibleKeys and MainActivity.This; the sound range arrays are only read by click handlers,
	 * so they may be allocated after the views.
	 */
	public ControlPanel(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		KeyBitmaps.instance = new KeyBitmaps(context);
		this.attrs = attrs;
		defaultPadding = 4;
		instance = this;
		layoutRequested = false;
		defaultChannel = 2;
		volumeLevel = 100;
		sideWidth = 200;

		setBackgroundResource(2131230956);
		// Applies defaultChannel (2) as the PitchPlayer tuning before any view is built.
		PitchPlayer.setTuning(defaultChannel);
		octaveIndex = 0;
		licensed = MainActivity.This.isLicenseOK();
		prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.This);
		// Loads the saved keys-per-screen count, 14 on first run; it is clamped only later, in
		// setVisibleKeys.
		visibleKeys = prefs.getInt("audiospiano_visible_key", 14);
		initViews();
		soundRangeA = new long[2];
		soundRangeB = new long[2];
		soundRangeC = new long[2];
		soundRangeD = new long[2];


	}
	/**
	 * Builds the badge text as a two-char surrogate-pair symbol plus " N Tokens" (count 3 gives "
	 * 3 Tokens") and enlarges the first two chars 1.5 times, which covers that pair. The count is
	 * stored through ConsentManager2 even when the badge does not exist yet.
	 */
	private void showTokenCount(int count) {
		if(tokenBadge != null) {
			String tokenText = "\ud83c\udf81" + String.format(" %d Tokens", count);
			SpannableString text = new SpannableString(tokenText);
			RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
			text.setSpan(sizeSpan, 0, 2, 0);
			tokenBadge.setTextSize(10);
			tokenBadge.setText(text);
		}
		ConsentManager2.setToken(context, count);
	}

	// Alternates the colors of the help and token badges; called periodically while ads are shown
	private void toggleMenuColor() {
		// The phase flips even when the badges are missing, so the next call starts from the other
		// color set.
		menuToggled = !menuToggled;
		// Only helpBadge is checked; tokenBadge is created together with it in setupAdOverlay and
		// is used without its own check.
		if (helpBadge == null) {
			return;
		}
		helpBadge.setText(context.getString(2131952306));
		if (menuToggled) {
			helpBadge.setBackgroundResource(2131231118);
			tokenBadge.setBackgroundResource(2131231110);
			tokenBadge.setTextColor(Color.LTGRAY);
		} else {
			if (++cycleCounter >= 50) {
				cycleCounter = 0;
			}
			helpBadge.setBackgroundResource(2131231110);
			tokenBadge.setBackgroundResource(2131231118);
			tokenBadge.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Reapplies the knob's size, icon and count. Moving the index one step away and back makes the
	 * knob redraw at its current value, and layoutRequested makes the next onLayout position it
	 * again.
	 */
	private void initVolumeSlider() {
		volumeKnob.setLayoutParams(new RelativeLayout.LayoutParams(50, 50));
		volumeKnob.setKnobBackground(0);
		volumeKnob.setIcon(5);
		volumeKnob.setCount(100);
		int v = volumeKnob.getIndex();

		// Moving the knob away and back forces it to refresh
		volumeKnob.setIndex(v + 1);
		volumeKnob.setIndex(v);
		layoutRequested = true;
	}

	/**
	 * With no active key, key 18 is chosen through setActiveKey, which also tells PitchPlayer. A
	 * failure from InstrumentListView is swallowed, so the header and playback lock still turn on.
	 */
	public void playCurrentKey() {
		try {
			if (activeKey == -1) {
				activeKey = 18;
				setActiveKey(18);
				InstrumentListView.instance.selectItem(activeKey);
			} else {
				InstrumentListView.instance.selectItem(activeKey);
			}
		} catch (Exception e) {
		}
		controlView.showHeader(true);
		setPlaybackEnabled(true);
	}

	/**
	 * Posts to the UI thread: the row at position gets state 2 and every other row state 0; a
	 * position outside the list leaves all rows at 0. Also clears isBusy.
	 */
	public void highlightKeyPrimary(final int position) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				controlView.onVisibilityChanged(false);
				keyCount = leftAdapter.getCount();
				for (int i = 0; i < keyCount; i++) {
					if (i == position)
						leftAdapter.setState(position, 2);
					else
						leftAdapter.setState(i, 0);
				}

				isBusy = false;
			}
		});

	}

	/**
	 * Same as highlightKeyPrimary, but the chosen row gets state 1 instead of 2.
	 */
	public void highlightKeySecondary(final int position) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				controlView.onVisibilityChanged(false);
				keyCount = leftAdapter.getCount();
				for (int i = 0; i < keyCount; i++) {
					if (i == position)
						leftAdapter.setState(position, 1);
					else
						leftAdapter.setState(i, 0);
				}

				isBusy = false;
			}
		});

	}

	/**
	 * Steps through panels 0..10 and wraps from 10 back to 0; octaveDown wraps from 0 to 10.
	 */
	public void octaveUp() {
		if (++octaveIndex > 10)
			octaveIndex = 0;

		controlView.selectPanel(octaveIndex);
	}

	public void octaveDown() {
		if (--octaveIndex < 0)
			octaveIndex = 10;
		controlView.selectPanel(octaveIndex);
	}

	/**
	 * Opens the billing flow through BillingManager; reached when a locked item is picked, from
	 * the exit dialog's positive button and from the help badge.
	 */
	void stopPlayback() {
		BillingManager.getInstance(context).launchBillingActivity();
	}

	/**
	 * Starts playback at rate 1.0 and flips playingSong. Each call creates a new Timer that pushes
	 * position and duration into controlView every 500 ms.
	 */
	public void startSongPlayback() {
		MainActivity.onPlayPauseA(1.0, true);
		playingSong = !playingSong;

		songTimer = new Timer();
		// The task captures its own timer, so it cancels the right one even after a later call
		// replaces songTimer; the tick that sees playback stopped still sends one last position.
		final Timer ownTimer = songTimer;
		songTask = new TimerTask() {
			@Override
			public void run() {
				if (!MainActivity.isPlayingSong()) {
					try {
						ownTimer.cancel();
					} catch (Exception ex) {
					}
				}
				controlView.setListValue(MainActivity.getSongPositionMs(), MainActivity.getSongDurationMs());
			}
		};
		songTimer.scheduleAtFixedRate(songTask, 0, 500);
		controlView.showDefaultPanel();

	}

	/**
	 * Posts initVolumeSlider to this view's message queue so it runs on the UI thread once the
	 * view is attached.
	 */
	public void requestSetup() {
		post(this::initVolumeSlider);
	}



	/**
	 * Opens the raw resource as a file descriptor and writes its start offset into range[0] and
	 * its length into range[1], then passes inst and range to MainActivity.openStartPlayingSound.
	 * Any exception, such as a missing resource, is ignored and leaves range unchanged.
	 */
	public void loadSoundRange(int inst, long range[], int resourceId) {
		try {
			AssetFileDescriptor assetFileDescriptor = MainActivity.This.getResources().openRawResourceFd(resourceId);
			if (assetFileDescriptor != null) {
				range[0] = assetFileDescriptor.getStartOffset();
				range[1] = assetFileDescriptor.getLength();
				MainActivity.openStartPlayingSound(inst, range);
			}
		} catch (Exception e) {}
	}

	public void enableSoundControls() {
		controlView.showEchoPanel(true);
	}

	/**
	 * Without a license, a flagged rhythm opens billing and nothing is selected. Otherwise the row
	 * is highlighted and its list position is mapped through getFilteredIndex, because the search
	 * filter may be showing only a subset, before play is toggled.
	 */
	void onRightListClick(int position) {
		boolean[] loopFlags = keyModel.getFlags();
		if(!licensed && loopFlags[position]) {
			stopPlayback();
			return;
		}
		updateListSelection(position);
		int filteredIndex = keyModel.getFilteredIndex(position);
		keyModel.togglePlay(filteredIndex);
	}



	/**
	 * The same flag both locks controlView's layout and forces this panel's next onLayout.
	 */
	public void setPlaybackEnabled(boolean enabled) {
		needsRelayout = enabled;
		controlView.setLayoutLocked(needsRelayout);
	}

	/**
	 * apply() writes the preference asynchronously; setVisibleKeys calls this on every change.
	 */
	void savePreferences() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("audiospiano_visible_key", visibleKeys);
		editor.apply();
	}

	void setActiveKey(int key) {
		activeKey = key;
		PitchPlayer.instance.selectNote(activeKey);
	}


	/**
	 * Without a license, a flagged instrument costs one token, stored at once and shown on the
	 * badge; with zero tokens the exit dialog opens and nothing changes. While isBusy, the token
	 * is already spent, but the keyboard is only nudged back and forth and the instrument stays
	 * the same.
	 */
	void selectPianoKey(int position) {
		boolean[] loopFlags = controlView.getLoopFlags();
		if(!licensed && loopFlags[position]) {
			int tokens = ConsentManager2.getToken(context);
			if (tokens > 0) {
				tokens--;
				ConsentManager2.setToken(context, tokens);
				showTokensAsync(tokens);
			} else {
				showExitDialog();
				return;
			}
		}
		if(isBusy) {
			scrollX = PianoView.instance.previousOctave();
			scrollX = PianoView.instance.nextOctave();
			updateKeyBounds();
			return;
		}

		// Applies the instrument to the keyboard, the panel and PitchPlayer, including its
		// muted-channel flags, before scrolling.
		PianoView.instance.setInstrument(position);
		controlView.onSelectionChanged(position);
		PitchPlayer pitchPlayer = PitchPlayer.instance;
		pitchPlayer.setMutedChannels(controlView.getTrimFlags());
		pitchPlayer.selectIndex(position);
		PianoView pianoView = PianoView.instance;
		if (pianoView != null) {
			int octaves = pianoView.getOctavesFor(position);
			PianoView.instance.scrollTo(0, 0);
			scrollX = 0;
			setVisibleKeys(visibleKeys);
			// Start octave depends on the instrument: position 0 goes to octave 2 and one step
			// further, position 1 to octave 3, and others to half their octave count minus 1 with
			// a minimum of 1 (7 octaves gives 7/2-1=2, 3 octaves gives 0, raised to 1).
			if(position == 0) {
				PianoView.instance.scrollToOctave(2);
				scrollX = PianoView.instance.nextOctave();
			} else {
				if(position == 1) {
					PianoView.instance.scrollToOctave(3);
				} else {
					int targetOctave = PianoView.instance.getOctavesFor(position) / 2 - 1;
					if (targetOctave < 1) {
						targetOctave = 1;
					}
					PianoView.instance.scrollToOctave(targetOctave);
				}
			}
			// Stepping back and then forward refreshes PianoView's scroll state at the chosen
			// octave; a newly chosen position gets a second such pass.
			PianoView.instance.previousOctave();
			PianoView.instance.nextOctave();
			if (position != selectedIndex) {
				selectedIndex = position;
				PianoView.instance.previousOctave();
				PianoView.instance.nextOctave();
			}
			// Sizes the strip to the new octave count and caps keys per screen before the bounds
			// are recomputed.
			keyboardView.setCellCount(octaves);
			clampVisibleKeys();
			updateKeyBounds();
			// Clearing the search runs the text watcher, which rebuilds the right list from the
			// cleared filter.
			searchField.setText("");
		}
	}

	/**
	 * Marks the row at selected with state 2 and every other row with state 0; passing -1 clears
	 * every row. Each row visited sets needsRelayout.
	 */
	void updateListSelection(int selected) {
		for (int i = 0; i < rightAdapter.getCount(); i++) {
			if (i == selected) {
				rightAdapter.setState(i, 2);
				needsRelayout = true;
			} else {
				rightAdapter.setState(i, 0);
				needsRelayout = true;
			}
		}
	}

	 /**
	  * Must run after initViews has created every button and controlView, since each listener is
	  * attached here directly.
	  */
	 void setupButtonListeners() {
		scrollLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrolls left by one key width and stops at 0; for example, an offset of 30 with
				// 80-pixel keys gives -50, clamped to 0.
				scrollX = PianoView.instance.getScrollPosition();
				scrollX -= PianoView.instance.getKeyWidth();
				if (scrollX < 0) {
					scrollX = 0;
				}
				PianoView.instance.scrollTo(scrollX, 0);
				updateKeyBounds();
			}
		});
		scrollRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollX = PianoView.instance.getScrollPosition();
				scrollX += PianoView.instance.getKeyWidth();
				// Largest offset is content width minus panel width plus the wheel width; content
				// 3000, panel 1200 and wheel 100 give a limit of 1900.
				int scrollRange = PianoView.instance.updateContentWidth();
				if (scrollX > (scrollRange - panelWidth + MainActivity.This.getWheelWidth())) {
					scrollX = scrollRange - panelWidth + MainActivity.This.getWheelWidth();
				}
				PianoView.instance.scrollTo(scrollX, 0);
				updateKeyBounds();
			}
		});
		scrollHomeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home and end step a whole octave through PianoView, which returns the new scroll
				// offset.
				scrollX = PianoView.instance.previousOctave();
				updateKeyBounds();
			}
		});
		scrollEndButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollX = PianoView.instance.nextOctave();
				updateKeyBounds();
			}
		});
		// Returning false leaves the long press unconsumed, so the click listener may also run
		// when the finger lifts.
		seekBackButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				controlView.stepDown();
				return false;
			}
		});
		seekForwardButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				controlView.stepUp();
				return false;
			}
		});
		stopButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				controlView.commitCurrentPanel();
				return false;
			}
		});
		// Click listener for seek back button
		seekBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				controlView.stepDown();
			}
		});
		// Click listener for seek forward button
		seekForwardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				controlView.stepUp();
			}
		});
		// Click listener for stop button
		stopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				controlView.commitCurrentPanel();
			}
		});
		// Click listener for octave down button
		octaveDownButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				octaveDown();
			}
		});
		// Click listener for octave up button
		octaveUpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				octaveUp();
			}
		});
		// Click listener for reset button
		resetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				octaveIndex = 0;
				controlView.selectPanel(octaveIndex);
			}
		});
		// Click listener for start button
		startButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				playCurrentKey();
			}
		});
		// Click listener for record button
		recordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A press while recording only restores the default panel. Otherwise the data
				// directory is created if needed, recording starts into rec.wav there, and any
				// earlier blink timer is cancelled before a new one is made.
				if (recording) {
					controlView.showDefaultPanel();
					return;
				}

				String recordingPath = MainActivity.getDataPath();
				recordingPath += "/";
				recording = true;
				recordPath = recordingPath;
				File file = new File(recordingPath);
				if (file.exists() == false)
					file.mkdir();
				recordingPath += "rec.wav";
				MainActivity.startStopRecord(recordingPath, true);
				try {
					if (recordTimer != null) {
						recordTimer.cancel();
					}
				} catch (Exception e) {
				}
				recordTimer = new Timer();
				recordTask = new TimerTask() {
					@Override
					public void run() {
						// The timer thread cannot touch views, so each 500 ms tick posts the blink
						// and the panel hiding to recordHandler.
						recordHandler.post(new Runnable() {
							@Override
							public void run() {
								// Alpha 0 makes the filter invisible and 0x7f dims the icon by
								// about half, so alternating ticks blink the button.
								if (recordBlink)
									recordButton.setColorFilter(Color.argb(0, 0xff, 0xff, 0));
								else
									recordButton.setColorFilter(Color.argb(0x7f, 0x00, 0x00, 0));
								controlView.hideAllPanels();
								recordBlink = !recordBlink;
							}
						});
					}
				};
				recordTimer.scheduleAtFixedRate(recordTask, 0, 500);
				controlView.resetAndShow();
			}
		});
		stopRecordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The default panel is shown on every press, but the recording is stopped and the
				// list reset only while recording.
				controlView.showDefaultPanel();
				if (recording) {
					stopRecording();
					controlView.showListAndReset();
				}
			}
		});
		playSongButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startSongPlayback();
			}
		});
		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops playback, clears the rhythm selection, restores the play icon and cancels
				// the song timer, then resets the shown position to 0.
				controlView.showDefaultPanel();
				MainActivity.onPlayPauseA(1.0, false);
				clearKeySelection();
				playSongButton.setImageResource(android.R.drawable.ic_media_play);
				playingSong = false;
				if (songTimer != null) {
					try {
						songTimer.cancel();
						controlView.setListValue(0, MainActivity.getSongDurationMs());
					} catch (Exception e) {}
				}
			}
		});
		loopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				controlView.showLoopPanel(true);
			}
		});
		
		controlView.setMenuListener(this);

		// Click listener for secondary button
		secondaryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				controlView.showSecondaryPanel(true);
			}
		});
		// Click listener for Music Browser button
		musicBrowserButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.This, MusicBrowser.class);
				MainActivity.This.startActivity(intent);
			}
		});
		// Click listener for website button
		websiteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.This.openWebsite("https://www.music-apps.example");
			}
		});
		// Click listener for share button
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.This.shareAudio(RecorderView.instance.getLastPath());
			}
		});
		// Click listener for attack button
		attackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.attack(true);
			}
		});
		// Click listener for toggle button
		toggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The background resource alternates with the flag, so the button shows the
				// current state.
				flagEnabled = !flagEnabled;
				if (flagEnabled)
					toggleButton.setBackgroundResource(2131231117);
				else
					toggleButton.setBackgroundResource(2131231118);
			}
		});
		// Click listener for fade out button
		fadeOutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignored while a fade-out runs. While a fade-in runs, the press only cancels it
				// and returns, so a second press is needed to start fading out.
				if(fadeOutTimer != null) return;
				try {
					if (fadeInTimer != null) {
						fadeInTimer.cancel();
						fadeInTimer = null;
						return;
					}
				} catch (Exception e) {}

				fadeOutTimer = new Timer();
				volume = 1.0f;
				// Lowers volume by 0.025 every 100 ms after a 100 ms delay, so a full fade from
				// 1.0 takes about 40 ticks, roughly 4 seconds.
				fadeOutTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						volume -= 0.025;
						// On reaching zero, the rhythm selection is cleared on the UI thread, the
						// timer cancels itself and clears its field, and a one-shot timer restores
						// full volume 1500 ms later.
						if(volume <= 0.0f) {
							volume = 0.0f;
							MainActivity.setFadeVolume(volume);
							// Run this code on the main UI thread
							fadeOutHandler.post(new Runnable() {
								@Override
								public void run() {
									clearKeySelection();
								}
							});
							try {
								if (fadeOutTimer != null) {
									fadeOutTimer.cancel();
								}
								fadeOutTimer = null;
							} catch (Exception ex) {
							}

							restoreTimer = new Timer();
							restoreTimer.schedule(new TimerTask() { // Schedule for 1.5 seconds later
								@Override
								public void run() {
									volume = 1.0f;
									MainActivity.setFadeVolume(volume);
									try {
										if (restoreTimer != null) {
											restoreTimer.cancel();
										}
										restoreTimer = null;
									} catch (Exception e) {}
								}
							}, 1500);
						}
						MainActivity.setFadeVolume(volume);
					}
				}, 100, 100);
			}
		});

		fadeInButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Mirrors the fade-out: ignored while running, and a press during a fade-out only
				// cancels it. A pending restore is cancelled so it cannot jump to 1.0 midway.
				if(fadeInTimer != null) return;
				try {
					if (fadeOutTimer != null) {
						fadeOutTimer.cancel();
						fadeOutTimer = null;
						return;
					}
				} catch (Exception e) {}

				try {
					if (restoreTimer != null) {
						restoreTimer.cancel();
						restoreTimer = null;
					}
				} catch (Exception e) {}

				// Drops to silence at once, then adds 0.025 every 100 ms until 1.0, about 4
				// seconds.
				fadeInTimer = new Timer();
				volume = 0.0f;
				MainActivity.setFadeVolume(volume);
				fadeInTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						volume += 0.025;
						if(volume >= 1.0f) {
							volume = 1.0f;
							try {
								if (fadeInTimer != null) {
									fadeInTimer.cancel();
								}
								fadeInTimer = null;
							} catch (Exception e) {}
						}
						MainActivity.setFadeVolume(volume);
					}
				}, 100, 100);
			}
		});
		// Each sound button loads its own raw resource: A uses player slot 0 with soundRangeA, B
		// slot 1 with soundRangeB, and C slot 3 with soundRangeD.
		soundAButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSoundRange(0, soundRangeA, 2131886125);
			}
		});
		soundBButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSoundRange(1, soundRangeB, 2131887588);
			}
		});
		soundCButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSoundRange(3, soundRangeD, 2131886243);
			}
		});
	}

	/**
	 * These setters only forward a listener to controlView for the matching menu group.
	 */
	void setEffectListener(MenuListener effectListener) {
		controlView.setEffectListener(effectListener);
	}

	void setReverbListener(MenuListener reverbListener) {
		controlView.setReverbListener(reverbListener);
	}

	void setEchoListener(MenuListener echoListener) {
		controlView.setEchoListener(echoListener);
	}

	public void setTempoListener(MenuListener tempoListener) {
		controlView.setTempoListener(tempoListener);
	}

	void setVolumeListener(MenuListener volumeListener) {
		controlView.setVolumeListener(volumeListener);
	}


	/**
	 * Converts a tempo percent back to a knob index with (value-50)*100/150; 50 gives 0 and 125
	 * gives 50.
	 */
	public void setVolume(int value) {
		volumeLevel = value;
		int scaled = (value - 50) * 100 / 150;
		this.volumeKnob.setIndex(scaled);
	}
	/**
	 * Fade multiplier between 0.0 and 1.0, written by the fade timers and passed on through
	 * MainActivity.setFadeVolume.
	 */
	float volume = 1.0f;
	void setKeysListener(MenuListener keysListener) {
		controlView.setKeysListener(keysListener);
	}

	/**
	 * Posts to this view's queue so the badge update runs on the UI thread whatever thread calls
	 * it.
	 */
	public void showTokensAsync(int i) {
		post(() -> showTokenCount(i));

	}

	@Override
	public void onValuesChanged(InstrumentPanel.MenuType menuType, float[] settingsValues) {
		if (menuType == InstrumentPanel.MenuType.MENU_COLOR) {
			backgroundView.setBackgroundColor(Color.argb(150, (int)settingsValues[0], (int)settingsValues[1], (int)settingsValues[2]));
		} else {
			if (menuType == InstrumentPanel.MenuType.MENU_VISIBLE_KEYS) {
				menuHandler.post(new Runnable() {
					@Override
					public void run() {
						setVisibleKeys((int) settingsValues[0]);
						PitchPlayer.instance.setTimerDelay(settingsValues[1]);
						PianoView.instance.setVolume((int) settingsValues[2]);
						PianoView.instance.setAllKeysInstrument((int) settingsValues[3]);
					}
				});
			}
		}
	}




	/**
	 * Clamps the count to at least 7 and at most the keyboard's key count (5 gives 7; 60 on a
	 * 52-key keyboard gives 52). It then applies the count to controlView and PianoView, scrolls
	 * to the octave count, refreshes the bounds, saves the value and returns it.
	 */
	int setVisibleKeys(int keysCount) {
		visibleKeys = keysCount;
		if(keysCount < 7)
			visibleKeys = 7;
		int totalKeys = PianoView.instance.getKeyCount();
		int octave = PianoView.instance.getOctaveCount();
		int leadingKey = PianoView.instance.computeOctaveIndex();
		int trailingKey = PianoView.instance.computeLastVisibleKey();
		if ((visibleKeys + leadingKey) > trailingKey) {
			octave = PianoView.instance.getOctaveCount();
		}
		if (visibleKeys > totalKeys) {
			visibleKeys = totalKeys;
		}
		controlView.setVisibleKeys(visibleKeys);
		PianoView.instance.setKeysPerScreen(visibleKeys);
		PianoView.instance.scrollToOctave(octave);
		updateKeyBounds();
		savePreferences();
		return visibleKeys;
	}
	void setSliderListener(MenuListener sliderListener) {
		controlView.setSliderListener(sliderListener);
	}

	/**
	 * which is -1 for the positive button, which opens billing, and -2 for the negative button,
	 * which shows a rewarded ad. The dialog cannot be cancelled, so one of them must be chosen.
	 */
	public void showExitDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case -1:
						ControlPanel.this.stopPlayback();
						break;
					case -2:
						AdHelper.getInstance(MainActivity.This).showRewardedAd();
						break;
				}
			}
		};
		new AlertDialog.Builder(context)
				.setMessage(context.getString(2131951824)).setPositiveButton(context.getString(2131951823), listener)
				.setNegativeButton(context.getString(2131952255), listener)
				.setCancelable(false).show();
	}

	void showRewardedAdDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Earn Tokens by Watching Rewarded Ads");
		builder.setCancelable(false);

		// This local context shadows the field, which is why the cancel handler names
		// ControlPanel.this.context explicitly.
		Context context = MainActivity.This;
		String rewardMessage = (context != null) ? context.getString(2131952328) : "Rewarded Ad";

		builder.setMessage("Watch a rewarded ad in full to earn 2 tokens. Use tokens to unlock premium features or remove ads temporarily. If you cancel, an interstitial ad will appear.")
				.setPositiveButton(rewardMessage, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AdHelper.getInstance(MainActivity.This).showRewardedAd();
					}
				})
				.setNegativeButton(MainActivity.getInstance() != null ? MainActivity.getInstance().getString(com.ironsource.sdk.mediation.R.string.cancel) : "Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel spends one token if any are left; showTokensAsync stores the new
						// count through showTokenCount. With none left, an interstitial is shown
						// instead.
						int tokens = ConsentManager2.getToken(ControlPanel.this.context);
						if (tokens > 0) {
							tokens -= 1;
							showTokensAsync(tokens);
						} else {
							AdHelper.getInstance(MainActivity.This).showInterstitial();
						}
						dialog.dismiss();
					}
				});

		// Failures to show the dialog are printed and otherwise ignored.
		try {
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Positions are recomputed only when the size changed or needsRelayout or layoutRequested
		// is set; otherwise children keep their last bounds.
		if (changed || needsRelayout || layoutRequested) {

			// 50 dp converted to pixels with rounding; it sets the controlView top when unlicensed
			// and no banner height is known.
			int thumbSize = (int) (getResources().getDisplayMetrics().density * 50.0f + 0.5f);
			this.layoutLeft = left;
			this.layoutTop = top;
			this.panelWidth = right - left;
			this.panelHeight = bottom - top;
			int panelHeight = bottom - top;
			int topHeightPercent;
			int topHeightPercent2;
			// The bottom strip is 90 px tall on panels at least 1920 wide and 60 px otherwise; the
			// second value, twice that, marks where the scroll arrows end. At width 1280,
			// scroll-left spans from left+60 to left+120.
			if (this.panelWidth >= 1920) {
				topHeightPercent2 = 90;
				topHeightPercent = 180;
			} else {
				topHeightPercent2 = 60;
				topHeightPercent = 120;
			}

			PianoView.instance.setRightInset(this.panelWidth);
			if(!laidOut) {
				this.listLeft = 0;
				this.listTopOffset = 0;
				this.layoutWidth = this.panelWidth - this.listLeft;
				this.layoutHeight = panelHeight - this.listTopOffset;
				this.layoutSpacing = topHeightPercent2 + 5;
			}

			keyboardView.layout(this.layoutLeft, bottom - topHeightPercent2, right, bottom);
			keyboardView.placeBar(this.layoutLeft, bottom - topHeightPercent2, right, bottom, topHeightPercent2);
			backgroundView.layout(0, 0, this.panelWidth, panelHeight);
			// The vertical budget is height*4 divided by 5 when licensed or 6 when not; at height
			// 720 and licensed it is 576, and its tenth times 2 puts controlView's top at 115.
			// Unlicensed, the top follows the banner height plus 5, or the thumb size plus 5.
			int columnCount = licensed ? 5 : 6;
			int heightPercent = (this.panelWidth / 3);
			int heightPercent2 = (panelHeight * 4) / columnCount;
			// controlView takes a third of the width, centered: a width of 1200 gives 400 pixels
			// starting at x=400.
			int leftViewLeft = (this.panelWidth / 2) - (heightPercent / 2);
			int handlerTop = (heightPercent2 * 2) / 10;
			if (!licensed) {
				handlerTop = thumbSize + 5;
				int bannerHeightValue = MainActivity.This != null ? MainActivity.This.getBannerHeight() : 0;
				if (bannerHeightValue != 0) {
					handlerTop = bannerHeightValue + 5;
				}
			}
			controlView.layout(leftViewLeft, handlerTop, leftViewLeft + heightPercent, bottom - topHeightPercent2);
			scrollLeftButton.layout(this.layoutLeft + topHeightPercent2, bottom - topHeightPercent2, this.layoutLeft + topHeightPercent, bottom);
			scrollRightButton.layout(this.panelWidth - topHeightPercent, bottom - topHeightPercent2, this.panelWidth - topHeightPercent2, bottom);
			scrollHomeButton.layout(this.layoutLeft, bottom - topHeightPercent2, this.layoutLeft + topHeightPercent2, bottom);
			scrollEndButton.layout(this.panelWidth - topHeightPercent2, bottom - topHeightPercent2, this.panelWidth, bottom);

			int centerX = controlView.getLeft();
			int rightOfControlView = controlView.getRight();
			int y = controlView.getTop();
			int totalSearchHeight = (bottom - topHeightPercent2) - top;
			// The cell size is a sixth of the height above the strip: with a bottom of 720, a
			// strip of 60 and a top of 0, that height is 660 and each cell 110.
			thumbWidth = thumbHeight = totalSearchHeight / 4;
			int normalizedCellHeight = totalSearchHeight * 2 / 12;
			// Six transport buttons form a row along the top, starting at controlView's left edge.
			recordButton.layout(centerX, 0, centerX + normalizedCellHeight, normalizedCellHeight);
			stopRecordButton.layout(centerX + normalizedCellHeight, 0, centerX + (normalizedCellHeight * 2), normalizedCellHeight);
			playSongButton.layout(centerX + (normalizedCellHeight * 2), 0, centerX + (normalizedCellHeight * 3), normalizedCellHeight);
			pauseButton.layout(centerX + (normalizedCellHeight * 3), 0, centerX + (normalizedCellHeight * 4), normalizedCellHeight);
			loopButton.layout(centerX + (normalizedCellHeight * 4), 0, centerX + (normalizedCellHeight * 5), normalizedCellHeight);
			secondaryButton.layout(centerX + (normalizedCellHeight * 5), 0, centerX + (normalizedCellHeight * 6), normalizedCellHeight);


			// A column just left of controlView, from top to bottom: start, octave up, reset and
			// octave down, ending at the top of the strip.
			startButton.layout(centerX - normalizedCellHeight, (bottom - topHeightPercent2) - (normalizedCellHeight * 4), centerX, (bottom - topHeightPercent2) - (normalizedCellHeight * 3));
			websiteButton.layout(0, 0, normalizedCellHeight, normalizedCellHeight);
			musicBrowserButton.layout(normalizedCellHeight, 0, normalizedCellHeight * 2, normalizedCellHeight);

			octaveUpButton.layout(centerX - normalizedCellHeight, (bottom - topHeightPercent2) - (normalizedCellHeight * 3), centerX, (bottom - topHeightPercent2) - (normalizedCellHeight * 2));
			resetButton.layout(centerX - normalizedCellHeight, (bottom - topHeightPercent2) - (normalizedCellHeight * 2), centerX, (bottom - topHeightPercent2) - normalizedCellHeight);
			octaveDownButton.layout(centerX - normalizedCellHeight, (bottom - topHeightPercent2) - normalizedCellHeight, centerX, bottom - topHeightPercent2);
			// Two more columns further left hold the fade, sound and share buttons in a grid of
			// cells.
			fadeOutButton.layout(centerX - (normalizedCellHeight * 2), (bottom - topHeightPercent2) - normalizedCellHeight, centerX - normalizedCellHeight, bottom - topHeightPercent2);
			fadeInButton.layout(centerX - (normalizedCellHeight * 3), (bottom - topHeightPercent2) - normalizedCellHeight, centerX - (normalizedCellHeight * 2), bottom - topHeightPercent2);
			soundBButton.layout(centerX - (normalizedCellHeight * 2), (bottom - topHeightPercent2) - (normalizedCellHeight * 3), centerX - normalizedCellHeight, (bottom - topHeightPercent2) - (normalizedCellHeight * 2));
			soundAButton.layout(centerX - (normalizedCellHeight * 3), (bottom - topHeightPercent2) - (normalizedCellHeight * 2), centerX - (normalizedCellHeight * 2), (bottom - topHeightPercent2) - normalizedCellHeight);
			soundCButton.layout(centerX - (normalizedCellHeight * 2), (bottom - topHeightPercent2) - (normalizedCellHeight * 2), centerX - normalizedCellHeight, (bottom - topHeightPercent2) - normalizedCellHeight);
			shareButton.layout(centerX - (normalizedCellHeight * 3), (bottom - topHeightPercent2) - (normalizedCellHeight * 3), centerX - (normalizedCellHeight * 2), (bottom - topHeightPercent2) - (normalizedCellHeight * 2));


			// A column just right of controlView holds stop, seek forward and seek back; attack,
			// toggle and the two-cell-wide knob sit beside it.
			stopButton.layout(rightOfControlView, (bottom - topHeightPercent2) - (normalizedCellHeight * 3), rightOfControlView + normalizedCellHeight, (bottom - topHeightPercent2) - (normalizedCellHeight * 2));
			seekForwardButton.layout(rightOfControlView, (bottom - topHeightPercent2) - (normalizedCellHeight * 2), rightOfControlView + normalizedCellHeight, (bottom - topHeightPercent2) - normalizedCellHeight);
			seekBackButton.layout(rightOfControlView, (bottom - topHeightPercent2) - normalizedCellHeight, rightOfControlView + normalizedCellHeight, bottom - topHeightPercent2);
			attackButton.layout(rightOfControlView + normalizedCellHeight, (bottom - topHeightPercent2) - (normalizedCellHeight * 3), rightOfControlView + (normalizedCellHeight * 2), (bottom - topHeightPercent2) - (normalizedCellHeight * 2));
			toggleButton.layout(rightOfControlView + (normalizedCellHeight * 2), (bottom - topHeightPercent2) - (normalizedCellHeight * 3), rightOfControlView + (normalizedCellHeight * 3), (bottom - topHeightPercent2) - (normalizedCellHeight * 2));
			volumeKnob.layout(rightOfControlView + normalizedCellHeight, (bottom - topHeightPercent2) - (normalizedCellHeight * 2), rightOfControlView + (normalizedCellHeight * 3), bottom - topHeightPercent2);
			// Each side list gets the width left of the three-cell grid, and the right list
			// mirrors it against the right edge.
			sideWidth = centerX - normalizedCellHeight * 3;

			leftList.layout(this.listLeft, y, sideWidth, bottom - topHeightPercent2);
			rightList.layout(this.panelWidth - sideWidth, y, this.panelWidth, bottom - topHeightPercent2);
			// The search field spans from 50 pixels past the knob area to the right edge, above
			// controlView's top.
			searchField.layout(rightOfControlView + (normalizedCellHeight * 3) + 50, 0, right, y);
			// The ad badges and the extra button are placed only while unlicensed and once they
			// exist.
			if (!this.licensed && helpBadge != null) {
				helpBadge.layout((normalizedCellHeight * 2), 0, centerX - ((normalizedCellHeight * 7) / 2), normalizedCellHeight);
			}
			if (!this.licensed && instagramButton != null) {
				instagramButton.layout(centerX - (normalizedCellHeight * 3), (bottom - topHeightPercent2) - (normalizedCellHeight * 4), centerX - normalizedCellHeight, (bottom - topHeightPercent2) - (normalizedCellHeight * 3));
			}
			if (!this.licensed && tokenBadge != null) {
			    tokenBadge.layout(centerX - ((normalizedCellHeight * 7) / 2), 0, centerX, normalizedCellHeight);
			}
			laidOut = true;
		}
	}


	/**
	 * Always clears the rhythm selection, even when not recording. Stopping then ends the
	 * recorder, cancels the blink timer, removes the filter and shows the echo panel.
	 */
	void stopRecording() {
		clearKeySelection();
		if (!recording)
			return;
		String recordPath = MainActivity.getDataPath();
		File file = new File(recordPath);
		if (!file.exists())
			file.mkdir();
		MainActivity.startStopRecord(recordPath + "rec.wav", false);
		recording = false;
		recordTimer.cancel();
		recordButton.setColorFilter(Color.argb(0, 0, 0, 0));
		enableSoundControls();
	}

	/**
	 * Stops rhythm 0 and deselects every row of the right list.
	 */
	void clearKeySelection() {
		keyModel.stop(0);
		updateListSelection(-1);
	}

	/**
	 * Caps PianoView's keys per screen at the total without changing visibleKeys, so the saved
	 * value can stay larger.
	 */
	void clampVisibleKeys() {
		int totalKeys = PianoView.instance.getKeyCount();
		if (visibleKeys > totalKeys) {
			PianoView.instance.setKeysPerScreen(totalKeys);
		}
	}

	/**
	 * Sends the first and last visible keys to the audio side, the strip and the keyboard. The
	 * highest note is the octave count times 12, so 7 octaves give 84. Returns early when no
	 * PianoView exists yet.
	 */
	void updateKeyBounds() {
		PianoView pianoView = PianoView.instance;
		if (pianoView == null) {
			return;
		}
		int leadingKey = pianoView.computeKeysOnScreen();
		int trailingKey = PianoView.instance.computeLastVisibleKey();
		int highestNote = PianoView.instance.getOctavesFor(selectedIndex) * 12;
		MainActivity.setKeyBounds(leadingKey, trailingKey, highestNote);
		keyboardView.setRange(leadingKey, trailingKey);
		keyboardView.postInvalidate();
		PianoView.instance.setVisibleRange(leadingKey, trailingKey);
		invalidate();
	}

	/**
	 * Each call makes a new adTimer, hides the search field and shows the banner. The badges,
	 * their listeners and the 30-second color timer are set up only by the call that first
	 * attaches instagramButton.
	 */
	void setupAdOverlay() {
		adTimer = new Timer();
		searchField.setVisibility(View.GONE);
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().showBanner();
		}
		if(instagramButton == null) {
			instagramButton = new ImageButton(context);
		}
		instagramButton.setPadding(5,5,5,5);
		instagramButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		instagramButton.setImageResource(2131231395);
		if(instagramButton.getParent() == null) {
			addView(instagramButton);
			instagramButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent motionEvent) {
					// Press lightens the button's background and release resets the filter;
					// returning false lets the click still fire.
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						instagramButton.getBackground().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.LIGHTEN));
					}
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						instagramButton.getBackground().setColorFilter(new LightingColorFilter(Color.WHITE, 0x000000));
					}
					return false;
				}
			});
			instagramButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ButtonPanel.openInstagram(ControlPanel.this.context);
				}
			});
			if (helpBadge == null) {
				helpBadge = new CenteredTextView(context);
			}
			helpBadge.setText(context.getString(2131952306));
			helpBadge.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					stopPlayback();
				}
			});
			if (helpBadge.getParent() == null) {
				addView(helpBadge);
			}
			if (tokenBadge == null) {
				tokenBadge = new CenteredTextView(context);
			}

			// A positive count is shown through the posted badge update; zero shows the
			// rewarded-ad label instead. Any other value leaves the badge text unset.
			int tokenCount = ConsentManager2.getToken(context);
			if (tokenCount > 0)
				showTokensAsync(tokenCount);

			// Without tokens the badge offers a rewarded ad instead
			Context context = MainActivity.This;
			String rewarded = (context != null) ? context.getString(2131952328) : "Rewarded Ad";
			// With zero tokens, the badge offers a rewarded ad instead of showing a count.
			if(tokenCount == 0) {
				String tokenText = "\ud83c\udf81 " + rewarded;
				SpannableString text = new SpannableString(tokenText);
				RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
				text.setSpan(sizeSpan, 0, 2, 0);
				tokenBadge.setText(text);
			}
			tokenBadge.setTextSize(8);
			tokenBadge.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showRewardedAdDialog();
				}
			});
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					adHandler.post(new Runnable() {
						@Override
						public void run() {
							toggleMenuColor();
						}
					});
				}
			};
			// Toggles the badge colors on the UI thread at once and then every 30 seconds.
			adTimer.scheduleAtFixedRate(timerTask, 0, 30000);
			if (tokenBadge.getParent() == null) {
				addView(tokenBadge);
			}
		}
	}

	public int getActiveKey() {
		return activeKey;
	}

	int itemHeight;
	private SampleSource sampleSource;

	/**
	 * Stores the source; routing to the menus is done by the init methods that follow.
	 */
	void setSampleSource(SampleSource source) {
		sampleSource = source;
	}

	// The engine handles the tempo, volume, reverb, echo, equalizer and FX sliders.
	void initKeySamples(SampleSource source) {
		setKeysListener(source);
	}

	/**
	 * Routes slider menu changes to the source.
	 */
	void initSoundSamples(SampleSource source) {
		setSliderListener(source);
	}

	/**
	 * Routes volume menu changes to the source.
	 */
	void initDualSamples(SampleSource source) {
		setVolumeListener(source);
	}

	/**
	 * Routes effect menu changes to the source.
	 */
	void initRhythmSamples(SampleSource source) {
		setEffectListener(source);
	}

	/**
	 * One source receives both reverb and echo menu changes.
	 */
	void initPlayerSamples(SampleSource source) {
		setReverbListener(source);
		setEchoListener(source);
	}

	/**
	 * The owner panel handles the visible-keys sliders.
	 */
	void setOwnerPanel(ControlPanel owner) {
		// Registers the given panel as controlView's tempo listener.
		setTempoListener(owner);
	}

	/**
	 * Moves the knob to match a tempo percent, with the same mapping as setVolume.
	 */
	void onSliderChanged(int value) {
		setVolume(value);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	boolean isFlagEnabled() {
		return flagEnabled;
	}

	/**
	 * true hides the ad views and banner, shows the search field and marks the panel licensed.
	 * false runs setupAdOverlay, shows the ad views and marks it unlicensed. Either way a new
	 * layout pass is requested.
	 */
	public void setControlsHidden(boolean value) {
		if (value) {
			if (helpBadge != null) {
				helpBadge.setVisibility(View.GONE);
			}
			if (instagramButton != null) {
				instagramButton.setVisibility(View.GONE);
			}
			if (tokenBadge != null) {
				tokenBadge.setVisibility(View.GONE);
			}
			if(MainActivity.getInstance() != null)
				MainActivity.getInstance().hideBanner();
			searchField.setVisibility(View.VISIBLE);
			licensed = true;
		} else {
			setupAdOverlay();
			if (helpBadge != null) {
				helpBadge.setVisibility(View.VISIBLE);
			}
			if (instagramButton != null) {
				instagramButton.setVisibility(View.VISIBLE);
			}
			if (tokenBadge != null) {
				tokenBadge.setVisibility(View.VISIBLE);
			}
			licensed = false;
		}
		requestLayout();
	}

	 void initViews() {
		// Decodes the shared panel bitmap into the static field before any child is created.
		panelBitmap = BitmapFactory.decodeResource(getResources(), 2131231408);
		controlView = new InstrumentPanel(context, attrs);
		leftList = new ListView(context);
		rightList = new ListView(context);

		searchField = new EditText(context);
		searchField.setTextSize(12.0f);
		searchField.setCursorVisible(false);
		searchField.setBackgroundResource(android.R.drawable.editbox_dropdown_dark_frame);
		searchField.setTextColor(Color.WHITE);

		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Every keystroke builds a new adapter from the filtered rhythm names and
				// reapplies the model's lock flags.
				rightAdapter = new ButtonListAdapter(context, 2131558743, RhythmManager.instance.filterNames(charSequence.toString()));
				rightAdapter.setEnabledFlags(keyModel.getFlags());
				rightList.setAdapter(rightAdapter);
			}
		});

		backgroundView = new View(context);
		// Added first so it is drawn behind every other child; onValuesChanged tints it.
		addView(backgroundView);
		recordHandler = new Handler(Looper.getMainLooper());
		soundBButton = new ImageButton(context);
		fadeInButton = new ImageButton(context);
		soundAButton = new ImageButton(context);
		soundCButton = new ImageButton(context);
		fadeOutButton = new ImageButton(context);
		iconButton = new ImageButton(context);
		musicBrowserButton = new ImageButton(context);
		musicBrowserButton.setPadding(1,1,1,1);
		musicBrowserButton.setBackgroundResource(2131231118);
		musicBrowserButton.setImageResource(2131231350);
		musicBrowserButton.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(musicBrowserButton);

		// Read again here because initViews runs inside the constructor and decides below whether
		// the ad overlay is added.
		licensed = MainActivity.This.isLicenseOK();
		leftList.setFastScrollEnabled(false);
		rightList.setFastScrollEnabled(false);
		scrollLeftButton = new ImageButton(context, attrs);
		scrollRightButton = new ImageButton(context, attrs);
		scrollHomeButton = new ImageButton(context, attrs);
		scrollEndButton = new ImageButton(context, attrs);
		seekBackButton = new ImageButton(context);
		stopButton = new ImageButton(context);
		seekForwardButton = new ImageButton(context, attrs);
		attackButton = new ImageButton(context);
		toggleButton = new ImageButton(context);
		octaveUpButton = new ImageButton(context);
		octaveDownButton = new ImageButton(context);
		resetButton = new ImageButton(context);
		startButton = new ImageButton(context);
		recordButton = new ImageButton(context);
		stopRecordButton = new ImageButton(context);
		playSongButton = new ImageButton(context);
		loopButton = new ImageButton(context);
		pauseButton = new ImageButton(context);
		secondaryButton = new ImageButton(context);
		shareButton = new ImageButton(context);
		websiteButton = new ImageButton(context);

		seekBackButton.setAlpha(0.8f);
		stopButton.setAlpha(0.8f);
		seekForwardButton.setAlpha(0.8f);
		attackButton.setAlpha(0.8f);
		toggleButton.setAlpha(0.8f);
		octaveUpButton.setAlpha(0.8f);
		octaveDownButton.setAlpha(0.8f);
		resetButton.setAlpha(0.8f);
		startButton.setAlpha(0.8f);
		recordButton.setAlpha(0.8f);
		stopRecordButton.setAlpha(0.8f);
		playSongButton.setAlpha(0.8f);
		loopButton.setAlpha(0.8f);
		pauseButton.setAlpha(0.8f);
		secondaryButton.setAlpha(0.8f);
		shareButton.setAlpha(0.8f);
		websiteButton.setAlpha(0.8f);
		volumeKnob = new RotaryKnob(context);
		volumeKnob.setLayoutParams(new RelativeLayout.LayoutParams(50, 50));
		volumeKnob.setKnobBackground(0);
		volumeKnob.setIcon(5);
		volumeKnob.setCount(100);
		volumeKnob.setListener(new RotaryKnob.RotaryKnobListener() {
			@Override
			public void onIndexReleased(int index) {}

			@Override
			public void onIndexChanged(int index) {
				// Maps the knob index to a tempo percent (index 40 gives 60, then 110), shows
				// panel 2 and passes the scaled value to it.
				index = (index * 150) / 100;
				keyModel.setTempoPercent((index + 50));
				controlView.selectPanel(2);
				controlView.setTempoValue(index);
			}
		});
		octaveDownButton.setImageResource(2131231194);
		octaveUpButton.setImageResource(2131231897);
		resetButton.setImageResource(2131231594);
		attackButton.setImageResource(2131230952);
		toggleButton.setImageResource(2131231808);
		stopButton.setImageResource(2131231772);
		seekBackButton.setImageResource(2131231595);
		iconButton.setImageResource(2131231378);

		scrollLeftButton.setPadding(0, 0, 0, 0);
		scrollRightButton.setPadding(0, 0, 0, 0);
		seekForwardButton.setPadding(0, 0, 0, 0);
		scrollHomeButton.setPadding(0, 0, 0, 0);
		scrollEndButton.setPadding(0, 0, 0, 0);
		recordButton.setPadding(0, 0, 0, 0);
		stopRecordButton.setPadding(0, 0, 0, 0);
		playSongButton.setPadding(10,10,10,10);
		pauseButton.setPadding(15,15,15,15);
		loopButton.setPadding(0, 0, 0, 0);
		secondaryButton.setPadding(0, 0, 0, 0);
		toggleButton.setPadding(5,5,5,5);
		recordButton.setBackgroundResource(2131231118);
		stopRecordButton.setBackgroundResource(2131231118);
		seekForwardButton.setBackgroundResource(2131231118);
		stopButton.setBackgroundResource(2131231118);
		seekBackButton.setBackgroundResource(2131231118);
		playSongButton.setBackgroundResource(2131231118);
		loopButton.setBackgroundResource(2131231118);
		pauseButton.setBackgroundResource(2131231118);
		secondaryButton.setBackgroundResource(2131231118);
		shareButton.setBackgroundResource(2131231118);
		scrollLeftButton.setBackgroundResource(2131231118);
		scrollRightButton.setBackgroundResource(2131231118);
		scrollHomeButton.setBackgroundResource(2131231118);
		scrollEndButton.setBackgroundResource(2131231118);
		websiteButton.setBackgroundResource(2131231118);
		startButton.setBackgroundResource(2131231118);
		scrollLeftButton.setImageResource(2131231112);
		scrollRightButton.setImageResource(2131231115);
		scrollHomeButton.setImageResource(2131231113);
		scrollEndButton.setImageResource(2131231116);
		websiteButton.setImageResource(2131231377);
		startButton.setImageResource(2131231374);
		fadeInButton.setImageResource(2131231300);
		fadeOutButton.setImageResource(2131231299);
		fadeInButton.setScaleType(ImageView.ScaleType.FIT_XY);
		fadeOutButton.setScaleType(ImageView.ScaleType.FIT_XY);
		scrollLeftButton.setScaleType(ImageView.ScaleType.FIT_XY);
		scrollRightButton.setScaleType(ImageView.ScaleType.FIT_XY);
		stopButton.setScaleType(ImageView.ScaleType.FIT_XY);
		seekBackButton.setScaleType(ImageView.ScaleType.FIT_XY);
		scrollHomeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		scrollEndButton.setScaleType(ImageView.ScaleType.FIT_XY);
		resetButton.setScaleType(ImageView.ScaleType.FIT_XY);
		seekForwardButton.setScaleType(ImageView.ScaleType.FIT_XY);
		pauseButton.setScaleType(ImageView.ScaleType.FIT_XY);
		recordButton.setScaleType(ImageView.ScaleType.FIT_XY);
		stopRecordButton.setScaleType(ImageView.ScaleType.FIT_XY);
		loopButton.setScaleType(ImageView.ScaleType.FIT_XY);
		secondaryButton.setScaleType(ImageView.ScaleType.FIT_XY);
		shareButton.setScaleType(ImageView.ScaleType.FIT_XY);
		attackButton.setScaleType(ImageView.ScaleType.FIT_XY);
		octaveUpButton.setScaleType(ImageView.ScaleType.FIT_XY);
		octaveDownButton.setScaleType(ImageView.ScaleType.FIT_XY);
		websiteButton.setScaleType(ImageView.ScaleType.FIT_XY);
		startButton.setScaleType(ImageView.ScaleType.FIT_XY);
		toggleButton.setScaleType(ImageView.ScaleType.FIT_XY);
		recordButton.setImageResource(2131231775);
		stopRecordButton.setImageResource(2131231802);
		playSongButton.setImageResource(android.R.drawable.ic_media_play);
		pauseButton.setImageResource(2131231379);
		loopButton.setImageResource(2131231734);
		secondaryButton.setImageResource(2131231301);
		shareButton.setImageResource(2131231799);

		// The rhythm model must exist before setupButtonListeners and the adapters, which use it.
		keyModel = new RhythmManager(context);
		keyboardView = new RangeBar(context, attrs);
		addView(scrollLeftButton);
		addView(scrollRightButton);
		addView(scrollHomeButton);
		addView(scrollEndButton);
		addView(resetButton);
		addView(controlView);
		addView(recordButton);
		addView(stopRecordButton);
		addView(playSongButton);
		addView(pauseButton);
		addView(loopButton);
		addView(secondaryButton);
		addView(websiteButton);
		addView(shareButton);
		addView(fadeOutButton);
		addView(fadeInButton);
		addView(soundAButton);
		addView(soundBButton);
		addView(soundCButton);
		addView(keyboardView);
		addView(seekBackButton);
		addView(seekForwardButton);
		addView(stopButton);
		addView(attackButton);
		addView(toggleButton);
		addView(octaveDownButton);
		addView(octaveUpButton);
		addView(startButton);
		addView(volumeKnob);
		// Runs only after every button and controlView exist, since it attaches their listeners.
		setupButtonListeners();
		seekForwardButton.setImageResource(2131231777);
		seekBackButton.setBackgroundResource(2131231118);
		stopButton.setBackgroundResource(2131231118);
		octaveDownButton.setBackgroundResource(2131231118);
		octaveUpButton.setBackgroundResource(2131231118);
		resetButton.setBackgroundResource(2131231118);
		attackButton.setBackgroundResource(2131231118);
		toggleButton.setBackgroundResource(2131231117);
		fadeInButton.setBackgroundResource(2131231118);
		fadeOutButton.setBackgroundResource(2131231118);
		soundAButton.setBackgroundResource(2131231118);
		soundBButton.setBackgroundResource(2131231118);
		soundCButton.setBackgroundResource(2131231118);
		seekBackButton.setPadding(10, 10, 10, 10);
		stopButton.setPadding(10, 10, 10, 10);
		seekForwardButton.setPadding(0, 0, 0, 0);
		octaveDownButton.setPadding(10, 10, 10, 10);
		octaveUpButton.setPadding(10, 10, 10, 10);
		resetButton.setPadding(0, 0, 0, 0);
		websiteButton.setPadding(5,5,5,5);
		shareButton.setPadding(5,5,5,5);
		attackButton.setPadding(5,5,5,5);
		startButton.setPadding(5,5,5,5);
		fadeInButton.setPadding(5,5,5,5);
		fadeOutButton.setPadding(5,5,5,5);
		soundAButton.setPadding(5,5,5,5);
		soundBButton.setPadding(5,5,5,5);
		soundCButton.setPadding(5,5,5,5);
		// Passes the saved key count and default channel to the panel, then opens panel 0.
		controlView.setVisibleKeys(visibleKeys);
		controlView.onMenuIndex(defaultChannel);
		controlView.onMenuIndex(defaultChannel);
		controlView.selectPanel(0);
		soundAButton.setImageResource(2131230901);
		soundBButton.setImageResource(2131231903);
		soundCButton.setImageResource(2131231155);
		soundAButton.setScaleType(ImageView.ScaleType.FIT_XY);
		soundBButton.setScaleType(ImageView.ScaleType.FIT_XY);
		soundCButton.setScaleType(ImageView.ScaleType.FIT_XY);
		 // The left adapter takes names, lock flags and icons from controlView, so its positions
		 // match selectPianoKey's indices.
		 leftAdapter = new PatternButtonAdapter(context, 2131558742, controlView.getInstrumentNames());
		leftAdapter.setEnabledFlags(controlView.getLoopFlags());
		leftAdapter.setIcons(controlView.getIconIds());
		rightAdapter = new ButtonListAdapter(context, 2131558743, RhythmManager.instance.resetFilter());
		leftList.setAdapter(leftAdapter);
		rightList.setAdapter(rightAdapter);

		 // Tints both list dividers with semi-transparent white in LIGHTEN mode.
		 int listItemColor = Color.argb(100, 255, 255, 255);
		Drawable leftListDrawable = leftList.getDivider();
		leftListDrawable.setColorFilter(listItemColor, PorterDuff.Mode.LIGHTEN);

		Drawable rightListDrawable = rightList.getDivider();
		rightListDrawable.setColorFilter(listItemColor, PorterDuff.Mode.LIGHTEN);

		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ControlPanel.this.selectPianoKey(position);
			}
		});

		rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ControlPanel.this.onRightListClick(position);
			}
		});

		// Starts with no rhythm row selected.
		updateListSelection(-1);
		// Creates the Temp folder under the app's external files directory, then gives the
		// recorder a base path inside it.
		String tmpPath = context.getExternalFilesDir(null).getAbsolutePath() + "/Temp/";
		File tmpFile = new File(tmpPath);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}
		MainActivity.initRecorder(tmpPath + "record");
		updateKeyBounds();
		// Lists and search field are added last, so they are drawn above the other children.
		addView(leftList);
		addView(rightList);

		addView(searchField);
		// Unlicensed panels get the badges, banner and color timer right away.
		if (!licensed) {
			setupAdOverlay();
		}
	}

}
