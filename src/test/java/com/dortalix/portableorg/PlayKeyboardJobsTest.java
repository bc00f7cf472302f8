package com.dortalix.portableorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Play keys by touch, scroll the keyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class, qualifiers = "w800dp-h480dp-land")
public class PlayKeyboardJobsTest {
    // Icons of the buttons under the keyboard.
    static final int SCROLL_LEFT = R.drawable.button_scroll_left, SCROLL_RIGHT = R.drawable.button_scroll_right, SCROLL_HOME = R.drawable.button_scroll_home, SCROLL_END = R.drawable.button_scroll_end;

    /** x on screen of the middle of a white key, seen from the piano view. */
    static float xOf(PianoView piano, int midiNote) {
        PianoKey key = piano.keyViews.get(midiNote);
        return (key.getLeft() + key.getRight()) / 2f - piano.getScrollPosition();
    }

    @Test
    public void twoFingersPlayTwoKeysAndASofterTouchPlaysSofter() {
        PianoView piano = MainActivity.getPianoView(OrganRun.start());
        float e = xOf(piano, 40), g = xOf(piano, 43), y = piano.getHeight() - 10;
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        Engine.calls.clear();

        piano.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_DOWN, new float[] {1f}, e, y));
        piano.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_POINTER_DOWN | second, new float[] {1f, 1f}, e, y, g, y));
        assertTrue(Engine.callsOf("onPlayPause").get(0).matches("onPlayPause\\[40, .*, 50\\.0, true\\]"));
        assertTrue(Engine.callsOf("onPlayPause").get(1).startsWith("onPlayPause[43, "));
        piano.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_POINTER_UP | second, new float[] {1f, 1f}, e, y, g, y));
        // A released note fades out from the volume the engine reports (0 here).
        assertTrue(Engine.calls.contains("setVolume[43, 0.0]"));
        assertFalse(Engine.calls.contains("setVolume[40, 0.0]"));
        piano.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_UP, new float[] {1f}, e, y));
        assertTrue(Engine.calls.contains("setVolume[40, 0.0]"));

        // Half the peak pressure at touch sensitivity 7: 15 + 35 * 0.5 = 32.
        piano.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_DOWN, new float[] {0.5f}, g, y));
        assertTrue(Engine.last("onPlayPause").matches("onPlayPause\\[43, .*, 32\\.0, true\\]"));
        assertEquals(3, Engine.callsOf("onPlayPause").size());
    }

    @Test
    public void aCancelledTouchReleasesTheHeldKey() {
        PianoView piano = MainActivity.getPianoView(OrganRun.start());
        float e = xOf(piano, 40), y = piano.getHeight() - 10;
        piano.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_DOWN, new float[] {1f}, e, y));
        Engine.calls.clear();

        piano.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_CANCEL, new float[] {1f}, e, y));
        assertTrue(Engine.calls.contains("setVolume[40, 0.0]"));
    }

    /** The last key bounds sent to the engine, and the range bar, start at the first key on screen. */
    static void assertBoundsFollow(ControlPanel panel, PianoView piano) throws Exception {
        int first = piano.getScrollPosition() / piano.getKeyWidth();
        String bounds = Engine.last("setKeyBounds");
        assertTrue(bounds, bounds.startsWith("setKeyBounds[" + first + ", "));
        assertEquals(first, (int) OrganRun.field(OrganRun.field(panel, "keyboardView"), "rangeFrom"));
    }

    @Test
    public void scrollButtonsMoveByAKeyOrAnOctaveAndTheBoundsFollow() throws Exception {
        MainActivity activity = OrganRun.start();
        ControlPanel panel = MainActivity.getControlPanel(activity);
        PianoView piano = MainActivity.getPianoView(activity);
        int key = piano.getKeyWidth(), start = piano.getScrollPosition();

        OrganRun.button(panel, SCROLL_END).performClick();
        assertEquals(start + 7 * key, piano.getScrollPosition());
        assertBoundsFollow(panel, piano);
        OrganRun.button(panel, SCROLL_HOME).performClick();
        OrganRun.button(panel, SCROLL_HOME).performClick();
        assertEquals(start - 7 * key, piano.getScrollPosition());
        assertBoundsFollow(panel, piano);
        OrganRun.button(panel, SCROLL_RIGHT).performClick();
        assertEquals(start - 6 * key, piano.getScrollPosition());
        assertBoundsFollow(panel, piano);
        OrganRun.button(panel, SCROLL_LEFT).performClick();
        OrganRun.button(panel, SCROLL_LEFT).performClick();
        assertEquals(start - 8 * key, piano.getScrollPosition());
        assertBoundsFollow(panel, piano);
    }

    @Test
    public void aFingerSlidingToTheNextKeyReleasesTheFirst() {
        PianoView piano = MainActivity.getPianoView(OrganRun.start());
        float e = xOf(piano, 40), g = xOf(piano, 43), y = piano.getHeight() - 10;
        piano.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_DOWN, new float[] {1f}, e, y));
        Engine.calls.clear();

        piano.dispatchTouchEvent(OrganRun.event(MotionEvent.ACTION_MOVE, new float[] {1f}, g, y));
        assertTrue(Engine.calls.contains("setVolume[40, 0.0]"));
        assertFalse(Engine.calls.contains("setVolume[43, 0.0]"));
        assertTrue(Engine.last("onPlayPause").startsWith("onPlayPause[43, "));
    }

    @Test
    public void scrollingStopsAtBothEndsOfTheKeyboard() throws Exception {
        MainActivity activity = OrganRun.start();
        ControlPanel panel = MainActivity.getControlPanel(activity);
        PianoView piano = MainActivity.getPianoView(activity);
        int last = piano.updateContentWidth() - panel.getWidth() + activity.getWheelWidth();

        for (int i = 0; i < 8; i++)
            OrganRun.button(panel, SCROLL_END).performClick();
        OrganRun.button(panel, SCROLL_RIGHT).performClick();
        assertEquals(last, piano.getScrollPosition());
        assertBoundsFollow(panel, piano);
        for (int i = 0; i < 8; i++)
            OrganRun.button(panel, SCROLL_HOME).performClick();
        OrganRun.button(panel, SCROLL_LEFT).performClick();
        assertEquals(0, piano.getScrollPosition());
        assertBoundsFollow(panel, piano);
    }
}
