package com.dortalix.portableorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Play and filter rhythms, rhythm tempo, attack and the rhythm flag. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class, qualifiers = "w800dp-h480dp-land")
public class PlayRhythmJobsTest {
    static final int ATTACK = R.drawable.button_attack, FLAG = R.drawable.button_toggle;

    /** What the engine gets to start a rhythm. */
    static String rhythm(int rawResId, float tempo, double start, double end, boolean flag) {
        return "openStartPlayingRhythm[" + OrganRun.range(rawResId) + ", " + (double) tempo + ", " + start + ", " + end + ", " + flag + "]";
    }

    @Test
    public void aRhythmRowPlaysAndStopsAndTheSearchFieldFiltersTheRows() {
        MainActivity activity = OrganRun.start();
        ControlPanel panel = MainActivity.getControlPanel(activity);
        Engine.calls.clear();

        OrganRun.tapRow(panel.rightList, 0);
        assertEquals(rhythm(R.raw.alaturka_01, 1f, 2927, 5854, true), Engine.last("openStartPlayingRhythm"));
        OrganRun.tapRow(panel.rightList, 0);
        assertEquals("stopRhythm[false]", Engine.last("stopRhythm"));

        // The search field is shown once the subscription is active.
        BillingManager.getInstance(activity).setSubscribed(true);
        try {
            assertTheSearchFieldFiltersTheRows(panel);
        } finally {
            BillingManager.getInstance(activity).setSubscribed(false);
        }
    }

    static void assertTheSearchFieldFiltersTheRows(ControlPanel panel) {
        ShadowLooper.idleMainLooper();
        EditText search = null;
        for (int i = 0; i < panel.getChildCount(); i++)
            if (panel.getChildAt(i) instanceof EditText)
                search = (EditText) panel.getChildAt(i);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("pop0");
        assertEquals(2, panel.rightList.getAdapter().getCount());
        assertTrue(((String) panel.rightList.getAdapter().getItem(0)).endsWith(" Pop01"));
        assertTrue(((String) panel.rightList.getAdapter().getItem(1)).endsWith(" Pop02"));
        OrganRun.tapRow(panel.rightList, 1);
        assertEquals(rhythm(R.raw.pop02, 1f, 930, 2860, true), Engine.last("openStartPlayingRhythm"));
    }

    @Test
    public void turningTheKnobSetsTheRhythmTempo() {
        ControlPanel panel = MainActivity.getControlPanel(OrganRun.start());
        RotaryKnob knob = panel.volumeKnob;
        float x = knob.getWidth() / 2f;
        Engine.calls.clear();

        // The knob reports each move with the index of the move before, and skips the report after
        // the tempo sets it; of three moves to one point, the last report is that point's index.
        // Straight up is the middle of the knob's 300 degree sweep: index 50 of 0..100, tempo
        // 50 + 50 * 150 / 100 = 125 %.
        knob.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_DOWN, new float[] {1f}, x, 0));
        for (int i = 0; i < 3; i++)
            knob.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_MOVE, new float[] {1f}, x, 0));
        knob.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_UP, new float[] {1f}, x, 0));
        assertEquals("setTempo[1.25]", Engine.last("setTempo"));
        // The knob's icon is scaled to the knob and turns about its centre.
        float[] centre = {knob.getDrawable().getIntrinsicWidth() / 2f, knob.getDrawable().getIntrinsicHeight() / 2f};
        knob.getImageMatrix().mapPoints(centre);
        assertEquals(x, centre[0], 1f);
        assertEquals(knob.getHeight() / 2f, centre[1], 1f);
        OrganRun.tapRow(panel.rightList, 0);
        assertEquals(rhythm(R.raw.alaturka_01, 1.25f, 2927, 5854, true), Engine.last("openStartPlayingRhythm"));
    }

    @Test
    public void theKnobIgnoresTouchesBelowItsSweep() {
        RotaryKnob knob = MainActivity.getControlPanel(OrganRun.start()).volumeKnob;
        float x = knob.getWidth() / 2f, y = knob.getHeight();
        Engine.calls.clear();

        for (int i = 0; i < 3; i++)
            knob.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_MOVE, new float[] {1f}, x, y));
        assertTrue(Engine.callsOf("setTempo").isEmpty());
    }

    @Test
    public void attackReachesTheEngineAndTheFlagButtonTurnsTheRhythmFlagOff() {
        ControlPanel panel = MainActivity.getControlPanel(OrganRun.start());
        Engine.calls.clear();

        OrganRun.button(panel, ATTACK).performClick();
        assertEquals("[attack[true]]", Engine.callsOf("attack").toString());
        OrganRun.button(panel, FLAG).performClick();
        OrganRun.tapRow(panel.rightList, 0);
        assertEquals(rhythm(R.raw.alaturka_01, 1f, 2927, 5854, false), Engine.last("openStartPlayingRhythm"));
    }
}
