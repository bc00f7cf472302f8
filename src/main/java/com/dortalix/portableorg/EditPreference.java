/*
 * A ViewGroup subclass, built with a null Context, whose onLayout acts only when the layout has
 * changed.
 */
package com.dortalix.portableorg;

import android.view.ViewGroup;

public class EditPreference extends ViewGroup {

    protected EditPreference() {
        super(null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            throw null;
        }
    }
}
