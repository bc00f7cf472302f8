/*
 * Builds a settings row from a bold white-text button above a one-pixel grey divider, both sized
 * by the shared ViewReset.rowHeight. Clicks go to an ActionClickListener that is given this row.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class ViewAction extends ViewGroup
{
    Button button;
    View divider;
    Context context;
    String url;
    int index;
    Class type;

    public ViewAction(Context context_)
    {
        super(context_);
        button = new Button(context_);
        divider = new View(context_);
        context = context_;
        button.setBackgroundResource(R.drawable.button);
        button.setTextSize(14);
        button.setTextColor(Color.WHITE);
        button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        index = 0;
        divider.setBackgroundColor(Color.GRAY);
        // This replaces the size 14 set above, so the button text ends up at 12.
        button.setTextSize(12);
        addView(button);
        addView(divider);
        url = "https://www.organ-apps.example";
        button.setOnClickListener(new ActionClickListener(this));
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3)
    {
        if (!b)
            return;

        int h = ViewReset.rowHeight;
        // Height comes from ViewReset.rowHeight rather than the given bounds, so with 150 the
        // divider occupies y 149 whatever the parent's height.
        divider.layout(i, h-1, i2, h);
        button.layout(i, 0, i2, h);
        button.setGravity(Gravity.LEFT);
    }
}
