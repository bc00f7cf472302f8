package com.dortalix.portableorg;

import android.widget.SeekBar;

/**
 * Callbacks of the slider panels.
 */
public class Listeners {
    /**
     * Receives the current values of a slider panel, keyed by the panel's menu type.
     */
    public interface MenuListener {
        void onValuesChanged(InstrumentPanel.MenuType menuType, float[] values);
    }

    /**
     * Told which slider was touched last and its step, so the step buttons can move it.
     */
    public interface SeekBarListener {
        void onTrackingChanged(SeekBar seekBar, int step);
    }
}
