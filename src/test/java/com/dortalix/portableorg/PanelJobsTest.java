package com.dortalix.portableorg;

import static com.dortalix.portableorg.OrganRun.arg;
import static com.dortalix.portableorg.OrganRun.click;
import static com.dortalix.portableorg.OrganRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The menu grid, the slider panels and the panel helper buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class, qualifiers = "w800dp-h480dp-land")
public class PanelJobsTest {

    /** Touches slider i of the panel where it shows the given progress (the top is the maximum). */
    static void slide(SliderPanel panel, int i, int progress) {
        SeekBar slider = panel.sliders[i];
        float y = (slider.getMax() - progress + 0.5f) * slider.getHeight() / slider.getMax();
        OrganRun.touch(slider, MotionEvent.ACTION_DOWN, 1, y);
        assertEquals(progress, slider.getProgress());
    }

    /** Presses a button of the menu grid, as its touch listener expects. */
    static void pressMenu(int tag) {
        View button = InstrumentPanel.instance.headerPanel.buttons[tag - 1];
        OrganRun.touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        OrganRun.touch(button, MotionEvent.ACTION_UP, 1, 1);
    }

    @Test
    public void theMenuGridOpensEachPanel() {
        ControlPanel panel = MainActivity.getControlPanel(OrganRun.start());
        InstrumentPanel panels = InstrumentPanel.instance;
        click(panel, "resetButton");
        assertTrue(panels.headerPanel.isShown());

        ViewGroup[] opened = {panels.tempoPanel, panels.keysPanel, panels.sliderPanel, panels.trackPanel,
                panels.volumePanel, panels.echoPanel, panels.menuPanel, panels.fxPanel, null, panels.reverbPanel};
        Class<?>[] kinds = {ScaleSetView.class, TempoControlView.class, VisibleKeysMenu.class, VolumeMenu.class,
                ReverbSettings.class, EchoPanel.class, EqualizerPanel.class, FxPanel.class, null, RgbSliderPanel.class};
        for (int tag = 1; tag <= 10; tag++) {
            if (opened[tag - 1] == null) continue;
            pressMenu(tag);
            assertSame(kinds[tag - 1], opened[tag - 1].getClass());
            for (ViewGroup other : panels.panelGroups)
                assertEquals("tag " + tag, other == opened[tag - 1], other.isShown());
            click(panel, "resetButton");
        }
    }

    @Test
    public void slidersReachTheEngineAndThePanelSettingsAndPersist() {
        OrganRun.start();
        InstrumentPanel panels = InstrumentPanel.instance;
        slide(panels.keysPanel, 3, 0);          // 396 Hz
        slide(panels.trackPanel, 1, 5);         // instrument volume 0.5
        slide(panels.volumePanel, 0, 60);       // reverb wet 0.6
        slide(panels.echoPanel, 0, 30);         // echo mix 0.3
        slide(panels.menuPanel, 0, 20);         // bass 2.0
        slide(panels.fxPanel, 0, 5);            // filter 0.5
        slide(panels.reverbPanel, 0, 200);      // red 200
        slide(panels.sliderPanel, 0, 13);       // 20 visible keys
        slide(panels.sliderPanel, 1, 19);       // sustain 2.0 (x 100 ms)
        slide(panels.sliderPanel, 2, 3);        // touch sensitivity 3
        slide(panels.sliderPanel, 3, 2);        // key labels: letters
        OrganRun.awaitSamples();
        String[] engine = {"setFrequencyShift[0.9]", "setInstrumentVolume[0.5]", "setReverb[0.6, 0.8, 0.5, 0.5]",
                "setEcho[0.3", "setEqualizer[2.0, 1.0, 1.0]", "setFX[0.5, 0.0, 0.0, 500.0]"};
        assertReached(engine, Color.argb(150, 200, 70, 120));
        assertEquals(60, prefs().getInt("PREF_REVERB", 0));

        OrganRun.start();
        assertReached(engine, Color.argb(150, 200, 70, 120));
    }

    static void assertReached(String[] engine, int colour) {
        for (String call : engine)
            assertTrue(call, Engine.last(call.substring(0, call.indexOf('['))).startsWith(call));
        View background = OrganRun.field(ControlPanel.instance, "backgroundView");
        assertEquals(colour, ((ColorDrawable) background.getBackground()).getColor());
        PianoView piano = PianoView.instance;
        assertEquals(20, (int) OrganRun.field(piano, "keysPerScreen"));
        assertEquals(20, prefs().getInt("audiospiano_visible_key", 0));
        assertEquals(2.0f, PitchPlayer.instance.timerDelay, 0);
        PianoKey key = (PianoKey) piano.keyViews.get(40);
        assertEquals(3, key.sensitivity);
        assertEquals(2, key.labelMode);
    }

    @Test
    public void helperButtonsStepTheLastSliderResetThePanelAndCyclePanels() {
        ControlPanel panel = MainActivity.getControlPanel(OrganRun.start());
        InstrumentPanel panels = InstrumentPanel.instance;
        pressMenu(5);
        slide(panels.volumePanel, 0, 60);

        click(panel, "seekForwardButton");
        assertEquals("setReverb[0.65, 0.8, 0.5, 0.5]", Engine.last("setReverb"));
        click(panel, "seekBackButton");
        click(panel, "seekBackButton");
        assertEquals("setReverb[0.55, 0.8, 0.5, 0.5]", Engine.last("setReverb"));
        click(panel, "stopButton");
        assertEquals("setReverb[0.2, 0.8, 0.5, 0.5]", Engine.last("setReverb"));

        click(panel, "resetButton");
        assertTrue(panels.headerPanel.isShown());
        click(panel, "octaveUpButton");
        assertTrue(panels.tempoPanel.isShown());
        click(panel, "octaveDownButton");
        click(panel, "octaveDownButton");
        assertTrue(panels.reverbPanel.isShown());
        assertFalse(panels.headerPanel.isShown());
    }

    @Test
    public void theResetButtonLeavesTheFxPanelAloneWhileTheDualInstrumentsShow() {
        ControlPanel panel = MainActivity.getControlPanel(OrganRun.start());
        InstrumentPanel panels = InstrumentPanel.instance;
        slide(panels.fxPanel, 0, 5);
        click(panel, "startButton");
        assertTrue(panels.chordPanel.isShown());

        click(panel, "stopButton");
        assertEquals(5, panels.fxPanel.sliders[0].getProgress());
        assertEquals("setFX[0.5", Engine.last("setFX").substring(0, 9));
    }

    @Test
    public void echoStartsAtOneBeat() {
        OrganRun.start();
        assertEquals("1.0", arg(Engine.last("setEcho"), 3));
    }

    @Test
    public void aSavedTransposeIsWhatTheEngineLoadsAtStart() {
        prefs().edit().putInt("PREF_PITCH", 10).commit();   // -2 semitones
        OrganRun.start();
        PitchPlayer player = PitchPlayer.instance;
        List<String> opened = Engine.callsOf("openSample");
        assertFalse(opened.isEmpty());
        Set<String> once = new HashSet<>();
        for (String call : opened) {
            int note = Integer.parseInt(arg(call, 0));
            boolean dual = Boolean.parseBoolean(arg(call, 4));   // arg 1-2 are the sample's bytes
            double volume = dual ? player.dualTables[10].valueAt(16, note) : player.primaryTables[10].valueAt(0, note);
            assertEquals(call, volume, Double.parseDouble(arg(call, 3)), 0);
            assertTrue("loaded twice: " + call, once.add(note + "/" + dual));
        }
    }
}
