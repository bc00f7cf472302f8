/*
 * Hosts every piano key as a child view and groups the keys into seven octave objects that scroll
 * horizontally as one strip. The active instrument, looked up in a static per-instrument table,
 * decides how many octaves are in use and which keys are visible. Touches are intercepted, shifted
 * by the scroll offset and handed to the visible octaves, while still reaching the children.
 * scrollX mirrors the view's scroll position and drives the octave-index, visible-key and clamping
 * arithmetic. Octave stepping snaps it to whole octave widths, limited by content width, right
 * inset and the activity's wheel width.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public final class PianoView extends ViewGroup {

	/**
	 * Keyed by each key's MIDI note. setInstrument, setVolume and setAllKeysInstrument fetch keys
	 * by note number from 0 upward and fail on a missing one.
	 */
	HashMap<Integer, PianoKey> keyViews = new HashMap<Integer, PianoKey>();
	private final PianoOctave[] octaves = new PianoOctave[BASE_OCTAVE_COUNT];

	/**
	 * Despite the names, setVisibleRange stores octave indices here, and onInterceptTouchEvent
	 * uses them as a half-open range into octaves.
	 */
	int firstVisibleKey = 0;
	int lastVisibleKey = 7;

	public static PianoView instance;
	private int scrollX = 0;
	private int rightInset = 0;
	private int octaveWidth;
	private int contentWidth;
	private int offset = 0;
	private int octaveCount = BASE_OCTAVE_COUNT;
	/**
	 * Current octave; computeOctaveIndex, computeKeysOnScreen and the octave-stepping methods all
	 * rewrite it.
	 */
	private int octaveIndex = BASE_OCTAVE_COUNT / 2;
	private int keysPerScreen = 0;
	private int lastLayoutKeysPerScreen = 0;

	private int volume = 5;
	private int keyWidth;

	/**
	 * Must run for instrument 0 before a PianoView is constructed, because the constructor calls
	 * setInstrument(0), which reads this table without a null check. The table is sized by
	 * MainActivity.MaxInstrCount on the first call.
	 */
	public static void setInstrumentOctaves( int instr, int mOctaveCount ) {
		if ( octavesPerInstrument == null)
			octavesPerInstrument = new int[MainActivity.MaxInstrCount];
		octavesPerInstrument[instr] = mOctaveCount;
	}

	static private int octavesPerInstrument[];

	public void addKey(PianoKey key) {
		keyViews.put(key.getMidiNote(), key);
		addView(key);
	}

	/**
	 * Counts white keys scrolled past, then whole octaves: scrollX 1400 with 100-pixel keys gives
	 * 14 keys, which is octave 2. Before the keys have a width, it returns 1 and leaves
	 * octaveIndex alone.
	 */
	int computeOctaveIndex() {
		int keyW = octaves[0].getKeyWidth();
		if ( keyW <= 0 )
			return 1;
		octaveIndex = scrollX / keyW / BASE_OCTAVE_COUNT;
		return octaveIndex;
	}

	int getKeyCount() {
		return octaveCount * WHITE_KEY_COUNT;
	}

	int getKeyWidth() {
		return octaves[0].getKeyWidth();
	}

	/**
	 * Without a key width it reports 14, i.e. two octaves. Otherwise it returns scrollX / keyW and
	 * stores that value divided by 7 as the octave index, e.g. 2100 / 100 = 21 keys, octave 3.
	 */
	int computeKeysOnScreen() {
		int keyW = octaves[0].getKeyWidth();
		int mKeysPerScreen = 2 * BASE_OCTAVE_COUNT;
		if ( keyW != 0 )
			mKeysPerScreen = scrollX / keyW;
		octaveIndex = mKeysPerScreen / BASE_OCTAVE_COUNT;
		return mKeysPerScreen;
	}

	public PianoOctave getOctave( int octaveIndex ) {
		return octaveIndex >= 0 && octaveIndex < octaves.length ? octaves[octaveIndex] : null;
	}

	static public final int WHITE_KEY_COUNT = 7;
	static public final int BLACK_KEY_COUNT = 5;
	static public final int KEYS_PER_OCTAVE = WHITE_KEY_COUNT + BLACK_KEY_COUNT;
	static public final int BASE_OCTAVE_COUNT = 7;

	int getOctaveCount() {
		return octaveCount;
	}

	public PianoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;

		setBackgroundColor(0xFF000000);

		for (int i = 0; i < octaves.length; i++) {
			octaves[i] = new PianoOctave(context, i);
			octaves[i].addKeysTo(this);
		}

			keysPerScreen = BASE_OCTAVE_COUNT * 2; // start with 2 octaves on screen
			setInstrument(0);

		scrollToOctave( 4 );
	}

	public int getOctavesFor(int instrument) {
		return octavesPerInstrument == null ? BASE_OCTAVE_COUNT : instrument >=0 ? octavesPerInstrument[instrument] : BASE_OCTAVE_COUNT;
	}

	public int getScrollPosition() {
		return  scrollX;
	}

	int updateContentWidth() {
		octaveWidth = octaves[0].getTotalWidth();
		contentWidth = octaveCount * octaveWidth;
		return contentWidth;
	}

	/**
	 * Example: scrollX 700, rightInset 1000, wheel width 100 and 100-pixel keys give 1600 / 100 -
	 * 1 = 15. With no key width yet, it returns 28.
	 */
	int computeLastVisibleKey() {
		int keyW = octaves[0].getKeyWidth();
		if ( keyW == 0 )
			return 28;
		return (scrollX + rightInset - MainActivity.This.getWheelWidth() )/ keyW - 1;
	}

	public int getVolume() {
		return volume;
	}

	/**
	 * The touch sensitivity 0..10 from the "Touch Sense" slider.
	 */
	int getSensitivity() {
		return volume;
	}

	/**
	 * Notes with no key view are ignored, here and in setKeyPressed.
	 */
	public void setKeyPressure(int midiCode, float pressure) {
		PianoKey key = keyViews.get(midiCode);
		if (key != null) {
			key.press(pressure, true);
		}
	}

	public void setKeyPressed(int midiCode, boolean pressed) {
		PianoKey key = keyViews.get(midiCode);
		if (key != null) {
			key.release(pressed);
		}
	}
	
	/**
	 * Stops at octave 0. It scrolls through super.scrollTo, so scrollX is assigned first to keep
	 * the mirror in step.
	 */
	public int previousOctave() {
		--octaveIndex;
		if ( octaveIndex < 0 )
			octaveIndex = 0;
		octaveWidth = octaves[0].getTotalWidth();
		scrollX = octaveIndex * octaveWidth;
		super.scrollTo(scrollX, 0);
		return scrollX;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
			int mAction = event.getAction();
			// getPressure without an index reads the first pointer, and that single value is
			// applied to every touch.
			float pressure = event.getPressure();
			Point touches[] = new Point[event.getPointerCount()];
			int keys[] = new int[event.getPointerCount()];
			for (int i = 0; i < touches.length; i++) {
				// Adding scrollX converts the pointer's view position into the scrolled strip's
				// coordinates.
				int x = scrollX + (int)event.getX(i);
				int y = (int)event.getY(i);
				touches[i] = new Point();
				touches[i].set(x, y);
				keyWidth = getKeyWidth();
				if ( keyWidth > 0 )
					keys[i] = x / keyWidth;
			}
			// Down and move are handled alike: every visible octave re-evaluates all current
			// touches.
			if (mAction == MotionEvent.ACTION_DOWN) {
				for (int i = firstVisibleKey; i < lastVisibleKey; i++) {
					if (i >= 0)
						octaves[i].handleTouches(touches, pressure);
				}
				return false;
			} else if (mAction == MotionEvent.ACTION_MOVE) {
				for (int i = firstVisibleKey; i < lastVisibleKey; i++) {
					if (i >= 0)
						octaves[i].handleTouches(touches, pressure);
				}
				return false;
			} else if (mAction == MotionEvent.ACTION_UP || mAction == MotionEvent.ACTION_CANCEL) {
				for (int i = firstVisibleKey; i < lastVisibleKey; i++) {
					if (i >= 0)
						octaves[i].releaseAll();
				}
			}
		// Always false, so the event is never taken from the key children.
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Keys are resized and laid out again only when the bounds changed or keysPerScreen
		// differs from the last layout; octaves beyond octaveCount are left as they were.
		if (changed || keysPerScreen != lastLayoutKeysPerScreen) {
			setKeysPerScreen(keysPerScreen);
			for (int i = 0; i < octaveCount; i++) {
				octaves[i].layoutKeys(l, t, r, b);
			}
			lastLayoutKeysPerScreen = keysPerScreen;
		}
	}

	/**
	 * Scroll to the specified octave
	 * 
	 * @param position
	 *            The octave to scroll to
	 */
	public void scrollToOctave(int position) {
		keyWidth = instance.getKeyWidth();
		// Example: position 4 with 100-pixel keys gives 4 * 7 * 100 = 2800, capped at contentWidth
		// - rightInset + wheel width.
		scrollX = position * PianoView.WHITE_KEY_COUNT * keyWidth;
		octaveWidth = octaves[0].getTotalWidth();
		contentWidth = octaveCount * octaveWidth;
		if (scrollX > contentWidth - rightInset + MainActivity.This.getWheelWidth()) {
			scrollX = contentWidth - rightInset + MainActivity.This.getWheelWidth();
		}
		super.scrollTo(scrollX, 0);
		// A position of 0 or less becomes -1 here, so nextOctave lands on octave 0.
		octaveIndex = Math.max(position, 0) - 1;
		// Stepping forward one from the octave before re-clamps octaveIndex and snaps scrollX to a
		// whole octave width within the content.
		nextOctave();
	}

	/**
	 * Advances one octave, capped at octaveCount - 1, and scrolls to that octave's start. For
	 * example, octave 3 of 700-pixel octaves scrolls to 2100, unless that exceeds contentWidth -
	 * rightInset + wheel width.
	 */
	public int nextOctave() {
		octaveIndex = octaveIndex + 1;
		if ( octaveIndex > octaveCount - 1)
			octaveIndex = octaveCount - 1;
		octaveWidth = octaves[0].getTotalWidth();
		scrollX = octaveIndex * octaveWidth;
		updateContentWidth();
		if (scrollX > contentWidth - rightInset + MainActivity.This.getWheelWidth()) {
			scrollX = contentWidth - rightInset + MainActivity.This.getWheelWidth();
		}
		super.scrollTo(scrollX, 0);

		return scrollX;
	}

	void setInstrument(int instr) {
		// The table value may exceed the seven octave objects; the guard in the loop skips the
		// ones that do not exist.
		octaveCount = octavesPerInstrument[instr];
		for (int i = 0; i < octaveCount; i++) {
			if ( i < octaves.length)
			octaves[i].setLayerAll(instr);
		}
		// The sample player is switched to the same index only when the activity already has one.
		PitchPlayer samples = MainActivity.This.getSamples();
		if (samples != null) {
			samples.selectIndex(instr);
		}
		// Keys must exist for notes 0..keyC-1. For example, 5 octaves shows notes 0..59 and hides
		// 60..83.
		int keyC = octaveCount * PianoView.KEYS_PER_OCTAVE;
		for (int i = 0; i < keyC; i++) {
			PianoKey vw = (PianoKey) keyViews.get(i);
			vw.setVisibility(View.VISIBLE);
		}
		for (int i = keyC; i < 12 * BASE_OCTAVE_COUNT; i++) {
			PianoKey vw = (PianoKey) keyViews.get(i);
			if (vw != null) {
				vw.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Turns white-key indices into octave indices: keys 10..25 give octaves 1 to 25 / 7 + 1 = 4,
	 * and the upper bound is capped at octaveCount.
	 */
	public void setVisibleRange(int firstVisible, int lastVisible) {
		firstVisibleKey = firstVisible / PianoView.WHITE_KEY_COUNT;
		lastVisibleKey = lastVisible / PianoView.WHITE_KEY_COUNT + 1;
		if (lastVisibleKey > octaveCount) {
			if (lastVisibleKey > octaveCount)
				lastVisibleKey = octaveCount;
		}
	}

	/**
	 * Keeps the scrollX mirror in step when the view is scrolled from outside; the methods here
	 * set the field themselves and then call super.scrollTo.
	 */
	@Override
	public void scrollTo(int scrollX, int scrollY) {
		this.scrollX = scrollX;
		super.scrollTo(scrollX, scrollY);
	}

	/**
	 * Covers all 84 notes, hidden keys included, whatever octaveCount is.
	 */
	public void setAllKeysInstrument(int instrumentIndex) {
		int keyC = 12 * BASE_OCTAVE_COUNT;
		for (int i = 0; i < keyC; i++) {
			PianoKey vw = (PianoKey) keyViews.get(i);
			vw.setLabelMode(instrumentIndex);
		}
	}

	void setRightInset(int rightInset) {
		this.rightInset = rightInset;
	}

	/**
	 * The stored value is also what getSensitivity returns, and each key receives it as its
	 * pressure scale.
	 */
	public void setVolume(int volume) {
		this.volume = volume;
		int keyC = 12 * BASE_OCTAVE_COUNT;
		for (int i = 0; i < keyC; i++) {
			PianoKey vw = (PianoKey) keyViews.get(i);
			vw.setPressureScale(volume);
		}
	}

	/**
	 * Key width is the view width divided by keysPerScreen, e.g. 1400 / 14 = 100; a count of zero
	 * would divide by zero.
	 */
	public void setKeysPerScreen(int keysPerScreen) {
		this.keysPerScreen = keysPerScreen;
		int keyWidth = getWidth() / this.keysPerScreen;
		for (int i = 0; i < octaveCount; i++) {
			if ( i < octaves.length)
				octaves[i].setSize(keyWidth);
		}
	}

}
