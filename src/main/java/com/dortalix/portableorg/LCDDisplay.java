/*
 * Builds the numbered instrument list and the set of menu pages for the organ's LCD area, then
 * switches between those pages by index. The constructor fills items and the parallel highlighted,
 * trimmed and icons arrays through addItem, which also reports each instrument's octave level to
 * PianoView. It then creates the pages, stores them in pages and adds each one to
 * ControlPanel.instance. The show and set-visible methods record the chosen index in currentPage,
 * and resetCurrentPage and setSliderValue switch on that same index to pick the page they act on.
 * stepBack and stepForward move whichever SeekBar has been stored in seekBar by seekStep.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.util.ArrayList;

public class LCDDisplay extends ViewGroup implements DisplayTarget{
	boolean	layoutPending = false;
	private final Context context;
    Resources res;
	private final ArrayList<String> items;
	/**
	 * Per-instrument flags and icon ids, indexed by the position addItem assigns. The fixed size
	 * of 70 caps the list, so a 71st addItem would throw ArrayIndexOutOfBoundsException; the
	 * constructor adds 65.
	 */
	boolean[] highlighted = new boolean[70];
	boolean[] trimmed = new boolean[70];
	Integer[] icons = new Integer[70];
	LCDMenuPage menuPage;
	LCD3SliderPage tempoPage;
	LCD3SliderPage visibleKeyPage;
	LCDVolumePage volumePage;
	LCDReverbPage reverbPage;
	LCDEqualizerPage equalizerPage;
	LCDFXPage fxPage;
	LCDEchoPage echoPage;
	LCDColorPage colorPage;
	LCDScalePage scalePage;
	LCDProgressPage progressPage;
	LCDRenamePage renamePage;
	/**
	 * The SeekBar that stepBack and stepForward move; while it is null both methods do nothing.
	 * seekStep must not be zero, since both methods take progress modulo it.
	 */
	SeekBar	seekBar;
	int seekStep;
	LCDSongsPage songsPage;
	LCDSongsPage songsPage2;
	LCDDualInstrumentPage dualInstrumentPage;
	LCDPlaybackPage playbackPage;
	public static enum MenuType { MENU_TEMPO, MENU_VISIBLE_KEYS, MENU_VOLUME, MENU_REVERB, MENU_ECHO, MENU_EQUALIZER, MENU_FX, MENU_COLOR, }
	/**
	 * Index into pages of the page last shown or targeted; resetCurrentPage and setSliderValue
	 * switch on it, so it must follow the same numbering as the pages array.
	 */
	private int currentPage = 0;
	ViewGroup[] pages;
	/**
	 * Set to the most recently constructed display, so a second construction replaces the
	 * reference.
	 */
	public static LCDDisplay instance = null;

	public LCDDisplay(final Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;
		this.context = context;
		res = context.getResources();
		
		items = new ArrayList<String>();
		// Item order defines the instrument index passed to PianoView.setInstrumentOctaves and to
		// the dual-instrument selection, so inserting or reordering entries shifts every later
		// index.
		addItem(NoteNumberMapper.appendResourceString(res, R.string.Acoustic_Piano, new StringBuilder(), " 01"), R.drawable.synth_opt, 7, false, false);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Acoustic_Piano, new StringBuilder(), " 02"), R.drawable.synth_opt, 6, false, false);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Electric_Piano, new StringBuilder(), " 01"), R.drawable.synth_op, 5, false, false);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Electric_Piano, new StringBuilder(), " 02"), R.drawable.synth_op, 4, false, false);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Electric_Piano, new StringBuilder(), " Trm"), R.drawable.synth_op, 3, false, true);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Strings, new StringBuilder(), " 01"), R.drawable.synth_envel, 5, false, false);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Strings, new StringBuilder(), " 02"), R.drawable.synth_envel, 5, false, false);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Strings, new StringBuilder(), " Trm"), R.drawable.synth_envel, 5, false, true);    	
		addItem(res.getString(R.string.Solo_Violin), R.drawable.synth_envel, 4, false, false);
		addItem(NoteNumberMapper.appendResourceString(res, R.string.Oboe, new StringBuilder(), " 01"), 2131231037, 6, false, false);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Oboe, new StringBuilder(), " 02"), 2131231037, 4, false, false);
        addItem(res.getString(R.string.Trumpet), 2131231036, 6, false, false);
    	addItem(NoteNumberMapper.appendResourceString(res, R.string.Melee_Lead, new StringBuilder(), " 01"), R.drawable.synth_pad, 5, true, false);
    	addItem(NoteNumberMapper.appendResourceString(res, R.string.Melee_Lead, new StringBuilder(), " 02"), R.drawable.synth_pad, 7, false, false);
    	addItem(NoteNumberMapper.appendResourceString(res, R.string.Melee_Lead, new StringBuilder(), " 03"), R.drawable.synth_pad, 4, false, false);
        addItem("Arab Keman 01", R.drawable.synth_pad, 5, false, false);
        addItem("Arab Keman 02", R.drawable.synth_pad, 5, false, false);
        addItem("Arabesk Str Loop", R.drawable.synth_pad, 6, true, false);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Kanun, new StringBuilder(), " 01"), R.drawable.synth_pad, 5, false, false);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Kanun, new StringBuilder(), " 02"), R.drawable.synth_pad, 4, false, false);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Kanun, new StringBuilder(), " 03"), R.drawable.synth_pad, 3, false, false);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Kanun, new StringBuilder(), " 04"), R.drawable.synth_pad, 4, false, false);
		addItem("Pizzicato", R.drawable.synth_pad, 3, false, false);
		addItem(res.getString(R.string.Cura), R.drawable.synth_envel, 4, false, false);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Saz, new StringBuilder(), " 01"), R.drawable.synth_envel, 5, false, false);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Saz, new StringBuilder(), " 02"), R.drawable.synth_envel, 5, false, false); 
    	addItem(res.getString(R.string.Tambura), R.drawable.synth_envel, 5, false, false);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Saz, new StringBuilder(), "3 Tel"), R.drawable.synth_envel, 6, false, false);    	
    	addItem("Tar", R.drawable.synth_envel, 6, false, false); 
    	addItem(context.getString(R.string.Baglama), R.drawable.synth_envel, 5, true, false);
    	addItem(context.getString(R.string.Baglama) + " Trm", R.drawable.synth_envel, 4,  false, true);
    	addItem("Elektro 01", 2131231036, 5, false, false);
    	addItem("Elektro 02", 2131231036, 5, false, false);
    	addItem("Elektro 4Tel 01", 2131231036, 5, false, false);
    	addItem("Elektro 4Tel 02", 2131231036, 5, false, false);
    	addItem("Cura", R.drawable.synth_envel, 4, false, false);
    	addItem("Ney 01", R.drawable.synth_wind, 4, true, false);
    	addItem("Ney 02", R.drawable.synth_wind, 4, false, false);    
        addItem("Flut", R.drawable.synth_wind, 6, true, false);
        addItem("Mey", R.drawable.synth_wind, 3, false, false);
        addItem("Kaval 01", R.drawable.synth_wind, 3, false, false);
        addItem("Kaval 02", R.drawable.synth_wind, 5, true, false);
  		addItem("Sax", R.drawable.synth_wind, 5, false, false);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Zurna, new StringBuilder(), " 01"), R.drawable.synth_wind, 7, true, false);
        addItem(NoteNumberMapper.appendResourceString(res, R.string.Zurna, new StringBuilder(), " 02"), R.drawable.synth_wind, 5, false, false); 
        addItem("Zurna 01", R.drawable.synth_wind, 5, true, false); 
        addItem("Zurna 02", R.drawable.synth_wind, 5, false, false); 
        addItem("Zurna 03", R.drawable.synth_wind, 3, false, false); 
        addItem("Balaban", R.drawable.synth_wind, 5, false, false);
        addItem("Akordiyon", R.drawable.synth, 5, false, true);
        addItem("Kemence", R.drawable.synth_pad, 3, false, true);
        addItem("Krdnz Kemence", R.drawable.synth_pad, 3, false, true);
        addItem("Tulum", R.drawable.synth_wind, 4, false, true);
        addItem("Kls Kemence 01", R.drawable.synth_pad, 4, false, false);
        addItem("Kls Kemence 02", R.drawable.synth_pad, 3, false, false);
        addItem("Kemane", R.drawable.synth_pad, 4, false, false);
        addItem("Org", R.drawable.synth_opt, 6, false, false);

        addItem("Lead", R.drawable.synth_opt, 5, true, false);
        addItem("Macun", R.drawable.synth_opt, 4, false, true);
        addItem("Fretless Bass", 2131231036, 5, false, false);
        addItem("Santur", R.drawable.synth_op, 5, true, false);
        addItem("Rabab 01", R.drawable.synth_pad, 5, true, false);
        addItem("Rabab 02", R.drawable.synth_pad, 5, false, false);
        addItem("Arab Kit 01", R.drawable.synth_opt, 6, true, false);
        addItem("Arab Kit 02", R.drawable.synth_opt, 6, true, false);


		menuPage = new LCDMenuPage(context);
		tempoPage = new LCDTempoPage(context);
		visibleKeyPage = new LCDVisibleKeyPage(context);
		volumePage = new LCDVolumePage(context);
		reverbPage = new LCDReverbPage(context);
		equalizerPage = new LCDEqualizerPage(context);
		fxPage = new LCDFXPage(context);
		echoPage = new LCDEchoPage(context);
		colorPage = new LCDColorPage(context);
		scalePage = new LCDScalePage(context);
		progressPage = new LCDProgressPage(context);
		renamePage = new LCDRenamePage(context, progressPage);
		songsPage = new LCDSongsPage(context, 0);
		songsPage2 = new LCDSongsPage(context, 1);
		// The dual-instrument page builds its list adapter from items in its own constructor, so
		// the instrument list is completed before this line.
		dualInstrumentPage = new LCDDualInstrumentPage(context, items); 
		playbackPage = new LCDPlaybackPage(context);
		LCDBuyPage buyPage = new LCDBuyPage(context);
		// The eight slider pages get this view as their display target; no other page is given one
		// here.
		tempoPage.displayTarget = this;
		visibleKeyPage.displayTarget = this;
		volumePage.displayTarget = this;
		reverbPage.displayTarget = this;
		echoPage.displayTarget = this;
		equalizerPage.displayTarget = this;
		fxPage.displayTarget = this;
		colorPage.displayTarget = this;
		// These slot numbers are the page indexes used by currentPage, showPage, setPageVisible
		// and the numeric cases in resetCurrentPage and setSliderValue, so moving a page means
		// updating all of those cases.
		pages = new ViewGroup[17];
		pages[0] = menuPage;
		pages[1] = scalePage;
		pages[2] = tempoPage;
		pages[3] = visibleKeyPage;
		pages[4] = volumePage;
		pages[5] = reverbPage;
		pages[6] = echoPage;
		pages[7] = equalizerPage;
		pages[8] = fxPage;
		pages[9] = dualInstrumentPage;
		pages[10] = colorPage;
		pages[11] = songsPage;
		pages[12] = songsPage2;
		pages[13] = progressPage;
		pages[14] = renamePage;
		pages[15] = playbackPage;
		pages[16] = buyPage;
		// The rename page starts GONE, while the other pages keep their default visibility until a
		// show call hides them.
		renamePage.setVisibility(GONE);

		// Pages become children of ControlPanel.instance, not of this view, so ControlPanel must
		// already be constructed or this loop throws NullPointerException.
		for(int p=0; p<pages.length; ++p)
			ControlPanel.instance.addView(pages[p]);
		
		Paint p = new Paint();
		p.setTextSize(32);
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(Color.BLACK);


		
		currentPage = 0;
	}

	/**
	 * Registers one instrument at the next free index: it passes the octave level to PianoView,
	 * records the highlight, trim and icon in the parallel arrays, and appends a numbered label to
	 * items.
	 */
	public void addItem(String item, int iconResId, int level, boolean highlight, boolean trimCur) {
        int index = items.size();
		PianoView.setInstrumentOctaves(index, level);
		highlighted[index] = highlight;
		trimmed[index] = trimCur;
		icons[index] = iconResId;
		// Prefix the item with its two-digit, one-based number
		StringBuilder numStr = new StringBuilder();
		// index + 1 makes the number one-based, and a leading zero is added only for indexes 0 to
		// 8. The ninth call (index 8) produces "09    " before the name, and the tenth produces
		// "10    ".
		numStr.append(index < 9 ? "0" + String.valueOf(index + 1) + "    " : String.valueOf(index + 1) + "    ");
		numStr.append(item);
		String itemStr = numStr.toString();
		items.add(itemStr);
	}

	/**
	 * Returns the field itself, so anything a caller adds goes straight into the list without the
	 * parallel arrays or the PianoView registration.
	 */
	public ArrayList<String> getItems() {
		return items;
	}
	
	/**
	 * For the dual-instrument page this also hides the views it placed in ControlPanel, through
	 * its setVisibility override.
	 */
	void hideAllPages() {
		for(int p=0; p<pages.length; ++p)
			pages[p].setVisibility(INVISIBLE);
	}
	
	/**
	 * Moves the bar one step down, snaps to the multiple of seekStep at or below the result, and
	 * clamps at 0. With progress 37 and step 10, 37 - 10 = 27, and subtracting 27 % 10 = 7 gives
	 * 20.
	 */
	public void stepBack() {
		if(seekBar != null) {
			int progressValue = seekBar.getProgress();
			progressValue -= seekStep;
			progressValue -= progressValue % seekStep;
			if(progressValue < 0) progressValue = 0;
			seekBar.setProgress(progressValue);
		}
	}
	
	/**
	 * Moves the bar one step up, snaps down to a multiple of seekStep, then clamps to the bar's
	 * maximum. With progress 37 and step 10 the result is 47, which snaps to 40. With max 95 and
	 * progress 90, the result 100 is clamped to 95, which is not a multiple of the step.
	 */
	public void stepForward() {
		if(seekBar != null) {			
			int progressValue = seekBar.getProgress();
			progressValue += seekStep;
			progressValue -= progressValue % seekStep;
			int max = seekBar.getMax();
			if(progressValue > max) progressValue = max;
			seekBar.setProgress(progressValue);
		}

	}
	
	/**
	 * Restores defaults on the page recorded in currentPage. The menu, dual-instrument, songs,
	 * progress, rename, playback and buy slots have no case and are left unchanged.
	 */
	public void resetCurrentPage() {
		switch(currentPage) {
		case 1:
			PianoScale ps = scalePage.pianoScale;
			int sl = ps.keys.length;
			// Every scale key is cleared to value 0, made inactive and redrawn. For each key
			// attached to a scale page whose selectedIndex is below 29, selectScale(1, false) is
			// called, so this runs once per such key.
			for(int k=0; k<sl; ++k) {
				PianoScaleKey key = ps.keys[k];
				key.value = 0;
				key.active = false;
				key.refresh();
				ScaleChangeListener pg = key.page;
				if(pg != null) {
					LCDScalePage lcdsp = (LCDScalePage) pg;
					if(lcdsp.selectedIndex < 29)
						lcdsp.selectScale(1, false);
				}
			}
			break;
			
		case 2:			
			tempoPage.resetSliders();
			break;
			
		case 3:
			visibleKeyPage.resetSliders();
			break;
			
		case 4:
			volumePage.resetSliders();
			break;
			
		case 5:
			reverbPage.resetSliders();
			break;
			
		case 6:
			echoPage.resetSliders();
			break;
			
		case 7:
			equalizerPage.resetSliders();
			break;
			
		case 8:
			fxPage.resetSliders();
			break;
			
		case 10:
			colorPage.resetSliders();
			break;
		}
	}
	
	/**
	 * Sets one slider on the page chosen by currentPage from a 0 to 100 percentage, then shows
	 * that page in front. Page indexes without a case fall back to the reverb page, so sp is never
	 * null here.
	 */
	public void setSliderValue(int index, int value) {
		LCD3SliderPage sp = null;
		switch(currentPage) {
		case 2:
			sp = tempoPage;
			break;
			
		case 3:
			sp = visibleKeyPage;
			break;
			
		case 4:
			sp = volumePage;
			break;
			
		case 5:
			sp = reverbPage;
			break;
			
		case 6:
			sp = echoPage;
			break;
			
		case 7:
			sp = equalizerPage;
			break;
			
		case 8:
			sp = fxPage;
			break;
			
		case 10:
			sp = colorPage;
			break;

		default:
			sp = reverbPage;
			break;
		}
		
		if(sp != null) {
			// A slider index past the page's slider count leaves every slider unchanged, but the
			// page is still shown.
			if(index < sp.sliders.length) {
				int max = sp.sliders[index].getMax();
				// Scales the percentage to the slider's range with integer division: value 50 on a
				// slider with max 180 gives 90, and value 33 with max 50 gives 16.
				int prog = value * max / 100;
				sp.sliders[index].setProgress(prog);
			}
			// The page is made visible without hiding the other pages or changing currentPage.
			sp.setVisibility(VISIBLE);
			sp.bringToFront();
		}
	}

	/**
	 * currentPage is stored before the range check, so a negative index is recorded while every
	 * page keeps its visibility. An index of 17 or more throws when pages is indexed.
	 */
	void showPage(int pageIndex) {
		currentPage = pageIndex;
		if(pageIndex >= 0 && pages[pageIndex] != null) {
			int len = pages.length;
			for(int p=0; p<len; ++p) {
				if(pageIndex != p)
					pages[p].setVisibility(INVISIBLE);
			}
			pages[pageIndex].setVisibility(VISIBLE);
			pages[pageIndex].bringToFront();
		}
	}

	public void setPlaybackTimes(int duration, int currentPosition) {
		playbackPage.setTimes(duration, currentPosition);
	}
	
	public void setSongName(String songFileName) {
		playbackPage.setSongName(songFileName);
	}
	
	public void showDualInstrument(boolean visible) {
		// currentPage is set to 9, the dual page's index in pages.
		currentPage = 9;
		hideAllPages();
		if(visible) {
			dualInstrumentPage.setVisibility(VISIBLE);
			dualInstrumentPage.bringToFront();
		}
		else dualInstrumentPage.setVisibility(GONE);
	}

	/**
	 * Indexes at or past the page count return before currentPage changes. A negative index is
	 * recorded and hides all pages, then throws when pages is indexed.
	 */
	public void setPageVisible(int pageIndex, boolean visible) {
		if(pageIndex >= pages.length) return;
		currentPage = pageIndex;
		hideAllPages();
		if(visible) {
			pages[pageIndex].setVisibility(VISIBLE);
			pages[pageIndex].bringToFront();
		}
		else pages[pageIndex].setVisibility(GONE);
	}
	
	public void showBuyPage() {
		setPageVisible(15, true);
	}
	
	public void showSongsPage2(boolean visible) {
		currentPage = 9;
		hideAllPages();
		if(visible) {
			songsPage2.setVisibility(VISIBLE);
			// refresh is posted to the UI thread and so runs after this call returns.
			MainActivity.instance.runOnUiThread(songsPage2::refresh);
		}
		else songsPage2.setVisibility(GONE);
	}
	
	public void showRenamePage(boolean visible) {
		currentPage = 11;
		hideAllPages();
		if(visible) {
			renamePage.setVisibility(VISIBLE);
			renamePage.bringToFront();
		}
		else renamePage.setVisibility(GONE);
	}

	@Override	
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every page is laid over the same rectangle this view received, so the pages overlap and
		// visibility alone decides which one shows.
		if(changed || layoutPending) {
	    	int len = pages.length;
	    	for(int p=0; p<len; ++p)
	    		pages[p].layout(l, t, r, b);		
		}
		else layoutPending = false;
	}

	public void showSongsPage(boolean visible) {
		currentPage = 11;
		hideAllPages();
		if(visible) {
			songsPage.setVisibility(VISIBLE);
			// runOnUiThread runs refresh at once when it is called on the UI thread, and otherwise
			// posts it to that thread.
			MainActivity.instance.runOnUiThread(songsPage::refresh);
		}
		else songsPage.setVisibility(GONE);
	}

}
