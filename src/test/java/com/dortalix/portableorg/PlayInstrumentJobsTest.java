package com.dortalix.portableorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pick an instrument from the left list, pick a dual instrument. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class, qualifiers = "w800dp-h480dp-land")
public class PlayInstrumentJobsTest {
    static final int START = R.drawable.button_start;

    /** What the engine gets for a note played at the pitch of its own sample. */
    static String sample(int note, int rawResId, boolean dual) {
        return "openSample[" + note + ", " + OrganRun.range(rawResId) + ", 1.0, " + dual + ", false]";
    }

    @Test
    public void pickingAnInstrumentHandsItsSamplesToTheEngine() {
        ControlPanel panel = MainActivity.getControlPanel(OrganRun.start());
        Engine.calls.clear();

        OrganRun.tapRow(panel.leftList, 2);
        OrganRun.awaitSamples();
        // Instrument 2 has its samples at notes 9..45; note 40 plays the sample made at note 40.
        assertTrue(Engine.calls.contains(sample(9, R.raw.sample_i02_n09, false)));
        assertTrue(Engine.calls.contains(sample(40, R.raw.sample_i02_n40, false)));
        assertEquals(84, Engine.callsOf("openSample").size());
    }

    @Test
    public void unlicensedAPremiumRowCostsATokenAndWithNoneLeftShowsTheDialog() {
        MainActivity activity = OrganRun.start();
        ControlPanel panel = MainActivity.getControlPanel(activity);
        ConsentManager2.setToken(activity, 1);
        Engine.calls.clear();

        OrganRun.tapRow(panel.leftList, 12);
        OrganRun.awaitSamples();
        assertEquals(0, ConsentManager2.getToken(activity));
        assertTrue(Engine.calls.contains(sample(19, R.raw.sample_i12_n19, false)));

        Engine.calls.clear();
        OrganRun.tapRow(panel.leftList, 17);
        OrganRun.awaitSamples();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.exit_dialog_out_of_tokens), shadowOf(dialog).getMessage().toString());
        assertTrue(Engine.callsOf("openSample").isEmpty());
    }

    @Test
    public void theStartButtonOpensTheDualListWhoseRowPlaysWithEachKey() {
        MainActivity activity = OrganRun.start();
        ControlPanel panel = MainActivity.getControlPanel(activity);
        PianoView piano = MainActivity.getPianoView(activity);

        OrganRun.button(panel, START).performClick();
        OrganRun.awaitSamples();
        InstrumentListView duals = InstrumentListView.instance;
        assertEquals(View.VISIBLE, duals.getVisibility());
        Engine.calls.clear();
        OrganRun.tapRow(duals.listView, 19);
        OrganRun.awaitSamples();
        // Dual instrument 19 has a sample made at note 16.
        assertTrue(Engine.calls.contains(sample(16, R.raw.sample_i19_n16, true)));

        float x = PlayKeyboardJobsTest.xOf(piano, 40), y = piano.getHeight() - 10;
        piano.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_DOWN, new float[] {1f}, x, y));
        assertTrue(Engine.last("onPlayPause").startsWith("onPlayPause[40, "));
        assertTrue(Engine.last("onPlayPauseDual").startsWith("onPlayPauseDual[40, "));
    }

    @Test
    public void tappingTheDualRowInUseAgainLeavesTheKeysWithoutDual() {
        MainActivity activity = OrganRun.start();
        PianoView piano = MainActivity.getPianoView(activity);
        float x = PlayKeyboardJobsTest.xOf(piano, 40), y = piano.getHeight() - 10;
        OrganRun.button(MainActivity.getControlPanel(activity), START).performClick();
        OrganRun.awaitSamples();
        piano.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_DOWN, new float[] {1f}, x, y));
        piano.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_UP, new float[] {1f}, x, y));
        assertEquals(1, Engine.callsOf("onPlayPauseDual").size());

        // The start button picked row 18.
        OrganRun.tapRow(InstrumentListView.instance.listView, 18);
        OrganRun.awaitSamples();
        Engine.calls.clear();
        piano.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_DOWN, new float[] {1f}, x, y));
        assertTrue(Engine.last("onPlayPause").startsWith("onPlayPause[40, "));
        assertTrue(Engine.callsOf("onPlayPauseDual").isEmpty());
    }
}
