/*
 * A bare ViewGroup page created with no Context; on a size change, its layout pass computes height
 * marks at two-fifths and three-fifths.
 */
package com.dortalix.portableorg;

import android.view.ViewGroup;

public class LCDSliderPage extends ViewGroup {
    protected LCDSliderPage() {
        super(null);
    }

    @Override // android.view.ViewGroup, android.view.View
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            int height = bottom - top;
            int upperHeight = height * 2 / 5;
            int lowerTop = height * 3 / 5;
            throw null;
        }
    }
}
