package com.dortalix.portableorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import jp.kshoji.driver.midi.device.MidiInputDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * USB MIDI in (the test calls MainActivity's driver callbacks as the driver
 * would) and the on-screen pitch wheel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class, qualifiers = "w800dp-h480dp-land", application = OrganRun.LocalStore.class)
public class MidiJobsTest {
    private final MidiInputDevice keyboard = new MidiInputDevice();
    private MainActivity activity;
    private TextView wheelLabel;

    @Before
    public void start() throws InterruptedException {
        activity = OrganRun.launch().get();
        wheelLabel = activity.findViewById(R.id.wheelLabel);
        // The instrument picked at the start loads on a worker; keys play once it is done.
        assertTrue(OrganRun.await(() -> !PitchPlayer.instance.busy));
        Engine.calls.clear();
    }

    @Test
    public void midiInPlaysKeysMovesTheWheelAndSetsThePanels() {
        // 84 keys (7 octaves) start at MIDI note 12: note 60 is key 48.
        PianoKey key = MainActivity.getPianoView(activity).keyViews.get(48);
        activity.onMidiNoteOn(keyboard, 0, 0, 60, 100);
        ShadowLooper.idleMainLooper();
        assertTrue(key.pressed);
        assertTrue(Engine.last("onPlayPause").startsWith("onPlayPause[48, "));
        activity.onMidiNoteOff(keyboard, 0, 0, 60, 0);
        ShadowLooper.idleMainLooper();
        assertFalse(key.pressed);
        assertTrue(Engine.last("setVolume").startsWith("setVolume[48, "));

        activity.onMidiPitchWheel(keyboard, 0, 0, 16383);
        assertEquals("+1.00", wheelLabel.getText().toString());
        activity.onMidiControlChange(keyboard, 0, 0, 5, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("-1.00", wheelLabel.getText().toString());

        // Control 1 moves the first slider of the panel chosen last (none at the start: the
        // reverb panel): value 64 of 0..127 is half of it.
        activity.onMidiControlChange(keyboard, 0, 0, 1, 64);
        ShadowLooper.idleMainLooper();
        assertTrue(Engine.last("setReverb").startsWith("setReverb[0.5, "));

        InstrumentPanel panels = InstrumentPanel.instance;
        activity.onMidiControlChange(keyboard, 0, 0, 100, 127);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, panels.tempoPanel.getVisibility());
        activity.onMidiControlChange(keyboard, 0, 0, 101, 127);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, panels.headerPanel.getVisibility());
        assertEquals(View.INVISIBLE, panels.tempoPanel.getVisibility());
    }

    @Test
    public void controlsEndingIn0MoveNoSlider() {
        activity.onMidiControlChange(keyboard, 0, 0, 10, 127);
        activity.onMidiControlChange(keyboard, 0, 0, 90, 0);
        ShadowLooper.idleMainLooper();

        assertTrue(Engine.callsOf("setReverb").isEmpty());
    }

    @Test
    public void octaveControlsActOnlyOnFullValue() {
        activity.onMidiControlChange(keyboard, 0, 0, 100, 64);
        ShadowLooper.idleMainLooper();

        assertEquals(View.INVISIBLE, InstrumentPanel.instance.tempoPanel.getVisibility());
    }

    @Test
    public void onScreenWheelShowsItsValue() {
        View wheel = activity.findViewById(R.id.wheel);
        assertTrue(wheel.isShown() && wheelLabel.isShown());
        assertEquals("+0.00", wheelLabel.getText().toString());

        activity.wheel.trackMotionScroll(wheel.getHeight() / 4);
        assertEquals("+0.50", wheelLabel.getText().toString());
        activity.resetWheel();
        assertEquals("+0.00", wheelLabel.getText().toString());
    }
}
