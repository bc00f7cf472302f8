/*
 * Declares a ViewGroup subclass whose protected constructor passes a null Context to ViewGroup and
 * which overrides onLayout and setOnClickListener.
 */
package com.dortalix.portableorg;

import android.view.ViewGroup;

public class ActionView extends ViewGroup {

    protected ActionView() {
        super(null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            throw null;
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        throw null;
    }
}
