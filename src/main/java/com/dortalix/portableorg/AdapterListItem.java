/*
 * Declares a ViewGroup subclass, built with a null Context, that overrides the background setters
 * and layout; only setBackgroundResource forwards to ViewGroup.
 */
package com.dortalix.portableorg;

import android.view.ViewGroup;

public class AdapterListItem extends ViewGroup {

    @Override
    public void setBackgroundColor(int color) {
        throw null;
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }

    protected AdapterListItem() {
        super(null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            // Reading itemHeight requires ControlPanel.instance to be set before any layout pass
            // that reports a change.
            int itemHeight = ControlPanel.instance.itemHeight;
            throw null;
        }
    }
}
