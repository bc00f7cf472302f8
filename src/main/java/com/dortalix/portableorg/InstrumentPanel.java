/*
 * Owns the app's settings and player screens. The constructor registers the instrument catalogue,
 * creates seventeen panels, stores them by index in panelGroups and adds every one to
 * ControlPanel.instance. Each show method records currentPanel, hides all panels and then shows or
 * hides its chosen one; commitCurrentPanel and setPanelValue use that index to pick a slider
 * panel. Slider panels report their active seek bar and step through onTrackingChanged, and stepUp
 * and stepDown then move that bar.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dortalix.portableorg.Listeners.MenuListener;
import com.dortalix.portableorg.Listeners.SeekBarListener;

import java.util.ArrayList;

/**
 * Container that holds the instrument list and the settings panels and shows one of them at a time.
 */
public class InstrumentPanel extends ViewGroup implements SeekBarListener {
    /**
     * Menu identifiers passed to SliderPanel.setup; the echo, equalizer and FX panels here use
     * MENU_ECHO, MENU_EQUALIZER and MENU_FX.
     */
    public enum MenuType {
        MENU_TEMPO,
        MENU_VISIBLE_KEYS,
        MENU_VOLUME,
        MENU_REVERB,
        MENU_ECHO,
        MENU_EQUALIZER,
        MENU_FX,
        MENU_COLOR,
    }

    /**
     * Static handle set by the constructor.
     */
    public static InstrumentPanel instance;

    ButtonPanel headerPanel;

    /**
     * Go by the types, not the names: keysPanel holds a TempoControlView, sliderPanel the
     * VisibleKeysMenu, volumePanel the ReverbSettings, menuPanel the equalizer and reverbPanel the
     * RGB slider panel.
     */
    SliderPanel keysPanel;
    SliderPanel sliderPanel;
    VolumeMenu trackPanel;
    ReverbSettings volumePanel;
    EqualizerPanel menuPanel;
    FxPanel fxPanel;
    EchoPanel echoPanel;
    RgbSliderPanel reverbPanel;

    /**
     * Two MusicFileView lists built with arguments 0 and 1; showEchoPanel shows pitchPanelA and
     * showSecondaryPanel shows pitchPanelB.
     */
    MusicFileView pitchPanelA;
    MusicFileView pitchPanelB;

    ScaleSetView tempoPanel;
    EncodeProgressView delayPanel;
    RecorderView colorPanel;

    /**
     * chordPanel is the instrument list, built from instrumentNames once the catalogue below is
     * complete.
     */
    InstrumentListView chordPanel;
    private final ArrayList<String> instrumentNames;
    private final Context context;
    PlayerBar searchPanel;
    BannerView menuPanelB;

    Resources resources;

    /**
     * Per-instrument tables indexed by registration order and sized MainActivity.MaxInstrCount;
     * each addInstrument call fills one slot of each.
     */
    Integer[] iconIds;
    boolean [] loopFlags;
    boolean [] trimFlags;

    /**
     * While true, onLayout repositions every panel on each pass, even when the bounds are
     * unchanged.
     */
    boolean layoutLocked = false;
    /**
     * Index into panelGroups read by commitCurrentPanel and setPanelValue. showHeader and
     * showSecondaryPanel record 9, and showListPanel and showEchoPanel record 11, whichever panel
     * they actually show.
     */
    private int currentPanel = 0;

    ViewGroup [] panelGroups;

    /**
     * Last seek bar and step reported by a slider panel; stepUp and stepDown act on them and do
     * nothing while seekBar is null.
     */
    SeekBar seekBar;
    int step;
    private final Paint textPaint;

    public InstrumentPanel (Context context, AttributeSet attrs) {
        super (context, attrs);

        // These arrays must exist before the addInstrument calls below. Registering more than
        // MaxInstrCount entries throws ArrayIndexOutOfBoundsException.
        iconIds = new Integer[MainActivity.MaxInstrCount];
        loopFlags = new boolean[MainActivity.MaxInstrCount];
        trimFlags = new boolean[MainActivity.MaxInstrCount];

        instance = this;
        this.context = context;
        resources = context.getResources ();

        instrumentNames = new ArrayList<> ();
        // Call order fixes each instrument's index. The first call is index 0 and is labelled 01,
        // and the list row, the PianoView octave slot and the icon, loop and trim arrays all share
        // that index. The arguments are label text, icon id, octave count, loop flag and trim
        // flag.
        addInstrument (resources.getString (R.string.panFlute) + " 01", 2131231403, 7, false, false);
        addInstrument (resources.getString (R.string.panFlute) + " 02", 2131231403, 6, false, false);
        addInstrument (resources.getString (R.string.santur) + " 01", 2131231402, 5, false, false);
        addInstrument (resources.getString (R.string.santur) + " 02", 2131231402, 4, false, false);
        addInstrument (resources.getString (R.string.santur) + " Trm", 2131231402, 3, false, true);
        addInstrument (resources.getString (R.string.arabStr) + " 01", 2131231405, 5, false, false);
        addInstrument (resources.getString (R.string.arabStr) + " 02", 2131231405, 5, false, false);
        addInstrument (resources.getString (R.string.arabStr) + " Trm", 2131231405, 5, false, true);
        addInstrument (resources.getString (R.string.violin), 2131231405, 4, false, false);
        addInstrument (resources.getString (R.string.piano) + " 01", 2131231401, 6, false, false);
        addInstrument (resources.getString (R.string.piano) + " 02", 2131231401, 4, false, false);
        addInstrument (resources.getString (R.string.elektroPiano), 2131231400, 6, false, false);
        addInstrument (resources.getString (R.string.isHavasi)+" 01", 2131231406, 5, true, false);
        addInstrument (resources.getString (R.string.isHavasi)+" 02", 2131231406, 7, false, false);
        addInstrument (resources.getString (R.string.isHavasi)+" 03", 2131231406, 4, false, false);
        addInstrument ("Arab Keman 01", 2131231406, 5, false, false);
        addInstrument ("Arab Keman 02", 2131231406, 5, false, false);
        addInstrument ("Arabesk Str Loop", 2131231406, 6, true, false);
        addInstrument (resources.getString (R.string.string) + " 01", 2131231406, 5, false, false);
        addInstrument (resources.getString (R.string.string) + " 02", 2131231406, 4, false, false);
        addInstrument (resources.getString (R.string.string) + " 03", 2131231406, 3, false, false);
        addInstrument (resources.getString (R.string.string) + " 04", 2131231406, 4, false, false);
        addInstrument ("Pizzicato", 2131231406, 3, false, false);
        addInstrument (resources.getString (R.string.akordiyon), 2131231405, 4, false, false);
        addInstrument ( resources.getString (R.string.oud) + " 01", 2131231405, 5, false, false);
        addInstrument ( resources.getString (R.string.oud) + " 02", 2131231405, 5, false, false);
        addInstrument ( resources.getString (2131951759), 2131231405, 5, false, false);
        addInstrument (resources.getString (R.string.oud) + "3 Tel", 2131231405, 6, false, false);
        addInstrument ("Tar", 2131231405, 6, false, false);
        addInstrument (context.getString (R.string.arabOud), 2131231405, 5, true, false);
        addInstrument (context.getString (R.string.arabOud)+ " Trm", 2131231405, 4, false, true);
        addInstrument ("Elektro 01", 2131231400, 5, false, false);
        addInstrument ("Elektro 02", 2131231400, 5, false, false);
        addInstrument ("Elektro 4Tel 01", 2131231400, 5, false, false);
        addInstrument ("Elektro 4Tel 02", 2131231400, 5, false, false);
        addInstrument ("Cura", 2131231405, 4, false, false);
        addInstrument ("Ney 01", 2131231404, 4, true, false);
        addInstrument ("Ney 02", 2131231404, 4, false, false);

        addInstrument ("Flut", 2131231404, 6, true, false);
        addInstrument ("Mey", 2131231404, 3, false, false);
        addInstrument ("Kaval 01", 2131231404, 3, false, false);
        addInstrument ("Kaval 02", 2131231404, 5, true, false);
        addInstrument ("Sax", 2131231404, 5, false, false);
        addInstrument (resources.getString (R.string.zurna) + " 01", 2131231404,7, true, false);
        addInstrument (resources.getString (R.string.zurna) + " 02", 2131231404,5, false, false);
        addInstrument ("Zurna 01", 2131231404, 5, true, false);
        addInstrument ("Zurna 02", 2131231404, 5, false, false);
        addInstrument ("Zurna 03", 2131231404, 3, false, false);
        addInstrument ("Balaban", 2131231404, 5, false, false);

        addInstrument ("Akordiyon", 2131231398, 5, false, true);
        addInstrument ("Kemence", 2131231406, 3, false, true);
        addInstrument ("Krdnz Kemence", 2131231406, 3, false, true);
        addInstrument ("Tulum", 2131231404, 4, false, true);
        addInstrument ("Kls Kemence 01", 2131231406, 4, false, false);
        addInstrument ("Kls Kemence 02", 2131231406, 3, false, false);
        addInstrument ("Kemane", 2131231406, 4, false, false);

        addInstrument ("Org", 2131231403, 6, false, false);
        addInstrument ("Lead", 2131231403, 5, true, false);
        addInstrument ("Macun", 2131231403, 4, false, true);
        addInstrument ("Fretless Bass", 2131231400, 5, false, false);

        addInstrument ("Santur", 2131231402, 5, true, false);

        addInstrument ("Rabab 01", 2131231406, 5, true, false);
        addInstrument ("Rabab 02", 2131231406, 5, false, false);

        addInstrument ("Arab Kit 01", 2131231403, 6, true, false);
        addInstrument ("Arab Kit 02", 2131231403, 6, true, false);

        // Panels are built after the catalogue because InstrumentListView receives the finished
        // name list, and it adds its views to ControlPanel.instance while it is being built.
        headerPanel = new ButtonPanel (context);
        keysPanel = new TempoControlView (context);
        sliderPanel = new VisibleKeysMenu(context);
        trackPanel = new VolumeMenu (context);
        volumePanel = new ReverbSettings (context);
        menuPanel = new EqualizerPanel (context);
        fxPanel = new FxPanel (context);
        echoPanel = new EchoPanel (context);
        reverbPanel = new RgbSliderPanel (context);

        tempoPanel = new ScaleSetView(context);
        delayPanel = new EncodeProgressView (context);
        colorPanel = new RecorderView(context, delayPanel);
        pitchPanelA = new MusicFileView (context, 0);
        pitchPanelB = new MusicFileView (context, 1);
        chordPanel = new InstrumentListView (context, getInstrumentNames());
        searchPanel = new PlayerBar(context);
        menuPanelB = new BannerView (context);


        // Each of these slider panels reports its seek bar to onTrackingChanged, so stepUp and
        // stepDown move whichever bar reported last.
        keysPanel.setTrackingListener(this);
        sliderPanel.setTrackingListener(this);
        trackPanel.setTrackingListener(this);
        volumePanel.setTrackingListener(this);
        echoPanel.setTrackingListener(this);
        menuPanel.setTrackingListener(this);
        fxPanel.setTrackingListener(this);
        reverbPanel.setTrackingListener(this);

        // These indices are the panel numbers used by showPanel, selectPanel, commitCurrentPanel
        // and setPanelValue. For example, 9 is the instrument list and 15 is the player bar shown
        // by default.
        panelGroups = new ViewGroup[17];
        panelGroups[0] = headerPanel;
        panelGroups[1] = tempoPanel;
        panelGroups[2] = keysPanel;
        panelGroups[3] = sliderPanel;
        panelGroups[4] = trackPanel;
        panelGroups[5] = volumePanel;
        panelGroups[6] = echoPanel;
        panelGroups[7] = menuPanel;
        panelGroups[8] = fxPanel;
        panelGroups[9] = chordPanel;
        panelGroups[10] = reverbPanel;
        panelGroups[11] = pitchPanelA;
        panelGroups[12] = pitchPanelB;
        panelGroups[13] = delayPanel;
        panelGroups[14] = colorPanel;
        panelGroups[15] = searchPanel;
        panelGroups[16] = menuPanelB;
        // The recorder view starts GONE; the other panels keep their default visibility until a
        // show method runs.
        colorPanel.setVisibility(GONE);

        // The panels become children of ControlPanel.instance rather than of this group, but this
        // group's onLayout still positions them.
        for (int i = 0; i < panelGroups.length; i++ ) {
            ControlPanel.instance.addView(panelGroups[i]);
        }

        textPaint = new Paint();
        textPaint.setTextSize (32);
        textPaint.setTextAlign (Paint.Align.CENTER);
        textPaint.setColor (Color.BLACK);
        currentPanel = 0;
    }


    /**
     * Sets the tempo control's first slider to the given progress and shows it, without hiding the
     * other panels.
     */
    void showKeysPanel (int padding) {
        keysPanel.setSliderProgress(0, padding);
        keysPanel.setVisibility(VISIBLE);
    }

    void setKeysListener(MenuListener listener) {
        keysPanel.setValueListener(listener);
    }

    void onPanelChanged(int index) {

    }

    void setSliderListener(MenuListener listener) {
        trackPanel.setValueListener(listener);
    }

    /**
     * Hides every panel, then shows or hides the instrument list at index 9.
     */
    public void showHeader(boolean visible) {
        currentPanel = 9;
        hideAllPanels();

        if (visible) {
            chordPanel.setVisibility(VISIBLE);
            chordPanel.bringToFront();
        }
        else {
            chordPanel.setVisibility(GONE);
        }
    }
    /**
     * Indices past the end of panelGroups are ignored before currentPanel changes. Hidden panels
     * are INVISIBLE, while the chosen one becomes VISIBLE or GONE.
     */
    public void showPanel(int panelIndex, boolean visible) {
        if (panelIndex >= panelGroups.length) return;

        currentPanel = panelIndex;
        hideAllPanels();

        if (visible) {
            panelGroups[panelIndex].setVisibility(VISIBLE);
            panelGroups[panelIndex].bringToFront();
        }
        else {
            panelGroups[panelIndex].setVisibility(GONE);
        }
    }

    /**
     * Index 15 is the player bar.
     */
    public void showDefaultPanel() {
        showPanel(15, true);
    }

    /**
     * Shows pitchPanelB and reloads its list. Because currentPanel becomes 9, commitCurrentPanel
     * then does nothing and setPanelValue falls back to volumePanel.
     */
    public void showSecondaryPanel(boolean visible) {
        currentPanel = 9;
        hideAllPanels();

        if (visible) {
            pitchPanelB.setVisibility(VISIBLE);
            pitchPanelB.refreshList();
        }
        else {
            pitchPanelB.setVisibility(GONE);
        }
    }

    /**
     * Shows or hides the recorder view. currentPanel 11 leads commitCurrentPanel to the no-op
     * default and setPanelValue to volumePanel.
     */
    public void showListPanel(boolean visible) {
        currentPanel = 11;
        hideAllPanels();

        if (visible) {
            colorPanel.setVisibility(VISIBLE);
            colorPanel.bringToFront();
        }
        else {
            colorPanel.setVisibility(GONE);
        }
    }
    /**
     * Shows pitchPanelA and reloads its list, recording currentPanel 11 like showListPanel.
     */
    public void showEchoPanel(boolean visible) {
        currentPanel = 11;
        hideAllPanels();

        if (visible) {
            pitchPanelA.setVisibility(VISIBLE);
            pitchPanelA.refreshList();
        }
        else {
            pitchPanelA.setVisibility(GONE);
        }
    }

    /**
     * Resets the player bar's ticks before showing it.
     */
    public void resetAndShow() {
        searchPanel.resetTicks();
        showPanel(15, true);
    }

    /**
     * Clears the player bar's elapsed value, then shows the recorder view.
     */
    public void showListAndReset() {
        searchPanel.resetElapsed();
        showListPanel(true);
    }

    /**
     * Remembers the seek bar and step that a slider panel just reported.
     */
    @Override
    public void onTrackingChanged(SeekBar seekBar, int step) {
        this.seekBar = seekBar;
        this.step = step;
    }

    public void addInstrument(String pattern, int instrId, int octaves, boolean loop, boolean trim) {
        int idx = instrumentNames.size();
        PianoView.setInstrumentOctaves(idx, octaves);
        loopFlags[idx] = loop;
        trimFlags[idx] = trim;
        iconIds[idx] = instrId;
        idx++;
        // Example: the tenth call has idx 9, which becomes 10 after the increment, giving a space,
        // 10, four spaces and the name. The ninth call is padded to 09; numbers of three digits
        // are printed unpadded.
        String name = " ";
        if (idx <= 9)
            name += "0"+String.valueOf(idx)+"    ";
        else
            name += String.valueOf(idx)+"    ";

        name += pattern;
        instrumentNames.add(name);
    }

    /**
     * Each getter returns the stored array or list itself, so callers see later additions and
     * their changes affect this panel.
     */
    public Integer[] getIconIds() {
        return iconIds;
    }

    public boolean [] getLoopFlags() {
        return loopFlags;
    }

    public ArrayList<String> getInstrumentNames() {
        return instrumentNames;
    }

    public boolean[] getTrimFlags() {
        return trimFlags;
    }

    /**
     * Uses INVISIBLE rather than GONE, so hidden panels keep their layout space.
     */
    void hideAllPanels() {
        for(int i=0; i < panelGroups.length; i++) {
            panelGroups[i].setVisibility(INVISIBLE);
        }
    }

    /**
     * Advances the player bar by one tick.
     */
    public void refreshList() {
        searchPanel.tick();
    }

    /**
     * Asks six slider panels to push their current values to their listeners.
     */
    public void refreshPanels() {
        keysPanel.notifyValues();
        trackPanel.notifyValues();
        volumePanel.notifyValues();
        menuPanel.notifyValues();
        fxPanel.notifyValues();
        reverbPanel.notifyValues();
    }

    /**
     * Requires a non-zero step. Example with step 5: progress 23 becomes 18, then rounds down to
     * 15. Progress 3 becomes -2, and because Java's % keeps the sign, -2 - (-2) gives 0; anything
     * still negative is clamped to 0.
     */
    public void stepDown() {
        if (seekBar != null) {
            int curProgress = seekBar.getProgress();
            curProgress -= step;
            curProgress = (curProgress - (curProgress % step));
            if (curProgress < 0) {
                curProgress = 0;
            }

            seekBar.setProgress(curProgress);
        }
    }

    /**
     * Example with step 5: progress 23 becomes 28, then rounds down to 25. Progress 98 with a max
     * of 100 becomes 103, then 100, and the clamp keeps it at most max.
     */
    public void stepUp() {
        if (seekBar != null) {
            int curProgress = seekBar.getProgress();
            curProgress += step;
            curProgress = (curProgress - (curProgress % step));

            int max = seekBar.getMax();

            if (curProgress > max) {
                curProgress = max;
            }

            seekBar.setProgress(curProgress);
        }
    }

    /**
     * Index 1 refreshes the scale table and slider indices reset their progress. Indices 0, 9 and
     * 11..16 fall to the default and do nothing.
     */
    public void commitCurrentPanel() {
        switch (currentPanel) {

            case 1:
                tempoPanel.refreshTable();
                break;

            case 2:
                keysPanel.resetProgress();
                break;

            case 3:
                sliderPanel.resetProgress();;
                break;

            case 4:
                trackPanel.resetProgress();
                break;

            case 5:
                volumePanel.resetProgress();
                break;

            case 6:
                echoPanel.resetProgress();
                break;

            case 7:
                menuPanel.resetProgress();
                break;

            case 8:
                fxPanel.resetProgress();
                break;

            case 10:
                reverbPanel.resetProgress();
                break;

            default:
                break;

        }
    }

    void onSelectionChanged(int selectionId) {

    }

    public void setMenuListener(MenuListener listener) {
        reverbPanel.setValueListener(listener);
    }

    void onMenuIndex(int index) {

    }

    /**
     * Each panel gets this group's full bounds. While layoutLocked is set, this happens on every
     * pass, changed or not.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || layoutLocked) {
            for (int i=0; i<panelGroups.length; i++) {
                panelGroups[i].layout(left, top, right, bottom);
            }
        }
        else {
            layoutLocked = false;
        }
    }

    /**
     * By type, setEffectListener wires the echo panel, setReverbListener the equalizer and
     * setEchoListener the FX panel.
     */
    void setEffectListener (MenuListener listener) {
        echoPanel.setValueListener(listener);
    }

    void setReverbListener (MenuListener listener) {
        menuPanel.setValueListener(listener);
    }

    void setEchoListener (MenuListener listener) {
        fxPanel.setValueListener(listener);
    }

    /**
     * Wires the VisibleKeysMenu held in sliderPanel.
     */
    public void setTempoListener (MenuListener listener) {
        sliderPanel.setValueListener(listener);
    }


    /**
     * Any index without its own case, such as 0, 9 or 11, updates the ReverbSettings panel. The
     * chosen panel is shown and raised without hiding the others.
     */
    public void setPanelValue(int value, int percent) {
        SliderPanel slider = null;
        switch (currentPanel) {
            case 2:
                slider = keysPanel;
                break;
            case 3:
                slider = sliderPanel;
                break;
            case 4:
                slider = trackPanel;
                break;
            case 5:
                slider = volumePanel;
                break;
            case 6:
                slider = echoPanel;
                break;
            case 7:
                slider = menuPanel;
                break;
            case 8:
                slider = fxPanel;
                break;
            case 10:
                slider = reverbPanel;
                break;
            default:
                slider = volumePanel;
        }
        if (slider != null) {
            slider.setPercentProgress(value, percent);
            slider.setVisibility(VISIBLE);
            slider.bringToFront();
        }
    }


    public void setLayoutLocked(boolean locked) {
        layoutLocked = locked;
    }

    void onToggleChanged(boolean enabled) {

    }

    void onVisibilityChanged(boolean visible) {

    }

    /**
     * index 0..150 is the tempo slider's progress, tempo 50..200.
     */
    void setTempoValue(int index) {
        keysPanel.setSliderProgress(0, index);
    }

    /**
     * The visible-keys slider starts at 7 keys.
     */
    void setVisibleKeys(int keys) {
        // Example: 12 keys sets progress 5.
        sliderPanel.setSliderProgress(0, keys - 7);
    }

    /**
     * The player bar holds the loop control.
     */
    public void showLoopPanel(boolean visible) {
        showPanel(15, visible);
    }

    /**
     * Records currentPanel even when a negative index makes it return early. Unlike showPanel, it
     * never hides the chosen panel while hiding the others, and it always makes that panel
     * VISIBLE.
     */
    void selectPanel (int index) {
        currentPanel = index;
        if (index <0 || panelGroups[index] == null) return;

        for (int i=0; i < panelGroups.length; i++) {
            if (index != i) {
                panelGroups[i].setVisibility(INVISIBLE);
            }
        }

        panelGroups[index].setVisibility(VISIBLE);
        panelGroups[index].bringToFront();
    }

    /**
     * Both setListValue and filterList forward to the player bar: one passes playback position and
     * percent, the other sets its file name.
     */
    public void setListValue(int value, int percent) {
        searchPanel.updatePlayback(value, percent);
    }


    /**
     * Wires the ReverbSettings panel held in volumePanel.
     */
    void setVolumeListener (MenuListener listener) {
        volumePanel.setValueListener(listener);
    }

    public void filterList(String text) {
        searchPanel.setFileName(text);
    }
}
