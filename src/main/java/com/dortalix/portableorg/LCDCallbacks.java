package com.dortalix.portableorg;

/**
 * Callbacks of the LCD pages.
 */
public class LCDCallbacks {
    /**
     * Receives the current values of an LCD slider page, keyed by the page's menu type.
     */
    public interface ValueListener {
        void onValuesChanged(LCDDisplay.MenuType menuType, float[] values);
    }

    /**
     * The display that hosts the LCD pages.
     */
    public interface DisplayTarget {
    }
}
