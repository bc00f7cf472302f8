/*
 * Renders a light-grey TextView with a down arrow, and a click on it shows a ListPopupWindow
 * anchored to the view. The popup is built on MainActivity.instance rather than the passed
 * context, so that activity must exist before a spinner is created.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

public class SSpinner extends TextView
{
    ArrayAdapter<String> adapter;
    ListPopupWindow popup;

    SSpinner(Context context)
    {
        super(context);

        setTextColor(Color.BLACK);
        popup = new ListPopupWindow( MainActivity.instance);
        popup.setAnchorView(this);

        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });

        setBackgroundColor(Color.LTGRAY);
        // Starts with the scale label string as its text.
        setText(context.getString(R.string.pref_scale_label));
    }
}
