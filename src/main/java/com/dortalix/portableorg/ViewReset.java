/*
 * Builds a settings row with a text label across the left two thirds, a button on the right third
 * and a one-pixel grey divider along the bottom. The static rowHeight sets the label height and
 * the button's bottom edge, and ViewAction also reads it.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ViewReset extends ViewGroup
{
    public static int rowHeight = 150;
    TextView label;
    Button button;
    View divider;
    public ViewReset(Context context_)
    {
        super(context_);
        label = new TextView(context_);
        button = new Button(context_);
        divider = new View(context_);

        divider.setBackgroundColor(Color.GRAY);
        label.setTextSize(12);
        label.setHeight( rowHeight - 20);
        label.setGravity(Gravity.CENTER_VERTICAL);

        addView(label);
        addView(button);
        addView(divider);
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3)
    {
        if (!b)
            return;

        int h = i3 - i1;
        // For a row 900 px wide starting at 0, w3 is 300, so the label spans 10 to 600 and the
        // button 600 to 900.
        int w3 = (i2 - i)/3;

        label.layout(i + 10, 10, i2 - w3,  h - 10);
        // The button's bottom is rowHeight rather than h, so it stays at 150 even in a taller row.
        button.layout(i2 - w3, 10, i2, 0 + rowHeight);
        divider.layout(i, h-1, i2, h);
    }
}
