package com.dortalix.portableorg;

import static com.dortalix.portableorg.OrganRun.arg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Scale presets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class, qualifiers = "w800dp-h480dp-land")
public class ScalePresetJobsTest {
    static final double STEP = 0.012918794724946616;

    /** Starts the app and opens the scale panel from the menu grid. */
    static ScaleSetView openScales() {
        OrganRun.start();
        PanelJobsTest.pressMenu(1);
        ScaleSetView scales = InstrumentPanel.instance.tempoPanel;
        assertTrue(scales.isShown());
        return scales;
    }

    static void pick(ScaleSetView scales, String name) {
        scales.scaleSpinner.performClick();
        int row = Arrays.asList(scales.getScaleNames()).indexOf(name);
        assertTrue(scales.scaleSpinner.popup.performItemClick(row));
    }

    /** The level the engine gets for the organ key, pressed and released. */
    static double play(int note) {
        View key = PianoView.instance.keyViews.get(note);
        OrganRun.tap(key);
        return Double.parseDouble(arg(Engine.last("onPlayPause"), 1));
    }

    /** Drags the offset bar to the given progress (9 is no offset). */
    static void dragOffset(SeekBar bar, int progress) {
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + width * progress / (float) bar.getMax();
        OrganRun.touch(bar, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), 1);
        OrganRun.touch(bar, MotionEvent.ACTION_MOVE, x, 1);
        OrganRun.touch(bar, MotionEvent.ACTION_UP, x, 1);
    }

    @Test
    public void pickChangeOffsetAddSaveDeleteAndKeepAcrossRestarts() {
        ScaleSetView scales = openScales();
        double plainB = play(59);
        pick(scales, "F Major");
        assertEquals("F Major", scales.scaleSpinner.getText().toString());
        assertEquals(-5, scales.scaleTable.getKeyCount(11));
        assertEquals(plainB * (1 - 5 * STEP), play(59), 1e-6);

        OrganRun.tap(scales.scaleTable.keys[0]);        // C: 0 -> 2, selected
        assertEquals(2, scales.scaleTable.getKeyCount(0));
        dragOffset(scales.offsetSeekBar, 13);                    // the selected key to +4
        assertEquals(4, scales.scaleTable.getKeyCount(0));
        assertEquals("4/9", scales.offsetLabel.getText().toString());

        scales.addButton.performClick();
        scales.nameEditText.setText("Mine");
        scales.okButton.performClick();
        assertEquals("Mine", scales.scaleSpinner.getText().toString());
        OrganRun.tap(scales.scaleTable.keys[2]);        // D: 0 -> 2
        scales.saveButton.performClick();

        scales = openScales();
        pick(scales, "Mine");
        assertEquals(4, scales.scaleTable.getKeyCount(0));
        assertEquals(2, scales.scaleTable.getKeyCount(2));
        assertEquals(-5, scales.scaleTable.getKeyCount(11));
        scales.deleteButton.performClick();

        scales = openScales();
        assertFalse(Arrays.asList(scales.getScaleNames()).contains("Mine"));
    }

    @Test
    public void thePresetThatMovesIntoADeletedOnesPlaceCanBePickedAndOnlyOwnPresetsCanBeDeleted() {
        ScaleSetView scales = openScales();
        for (String name : new String[] {"A", "B"}) {
            scales.addButton.performClick();
            scales.nameEditText.setText(name);
            scales.okButton.performClick();
        }
        OrganRun.tap(scales.scaleTable.keys[2]);        // D in B: 0 -> 2
        scales.saveButton.performClick();
        pick(scales, "A");
        scales.deleteButton.performClick();

        pick(scales, "B");
        assertEquals("B", scales.scaleSpinner.getText().toString());
        assertEquals(2, scales.scaleTable.getKeyCount(2));
        assertTrue(scales.deleteButton.isEnabled());
        pick(scales, "F Major");
        assertFalse(scales.deleteButton.isEnabled());
    }

    @Test
    public void builtInPresetsAreNeitherOverwrittenNorDeleted() {
        ScaleSetView scales = openScales();
        pick(scales, "F Major");
        OrganRun.tap(scales.scaleTable.keys[0]);
        scales.saveButton.performClick();
        scales.deleteButton.performClick();

        scales = openScales();
        assertEquals(29, scales.getScaleNames().length);
        pick(scales, "F Major");
        assertEquals(0, scales.scaleTable.getKeyCount(0));
        assertEquals(-5, scales.scaleTable.getKeyCount(11));
    }
}
