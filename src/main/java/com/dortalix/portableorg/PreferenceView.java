/*
 * A bare ViewGroup subclass with a protected no-argument constructor and an onLayout override that
 * computes a third of its width.
 */
package com.dortalix.portableorg;

import android.view.ViewGroup;

public class PreferenceView extends ViewGroup
{
    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3)
    {
        int offsetX = (i2 - i)/3;
        throw null;
    }

    protected PreferenceView()
    {
        super(null);
    }
}
