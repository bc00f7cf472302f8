/*
 * Builds a settings row that pairs a white-on-black label with a ToggleButton on the right third
 * and a grey divider along the bottom edge. setHtml fills the label from an HTML string. Layout
 * follows ViewReset, except that the toggle's bottom is fixed at 150.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

public class ViewTogglePreference extends ViewGroup
{
    Context context;
    TextView label;
    ToggleButton toggle;
    View divider;
    String text;

    public ViewTogglePreference(Context context_)
    {
        super(context_);
        label = new TextView(context_);
        toggle = new ToggleButton(context_);
        divider = new View(context_);
        // context holds the application context from PortableOrgApplication, not the one passed to
        // the constructor.
        context = PortableOrgApplication.getAppContext();
        PreferenceManager.getDefaultSharedPreferences(context);

        divider.setBackgroundColor(Color.GRAY);
        label.setTextSize(12);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.BLACK);
        label.setHeight( 130);
        label.setGravity(Gravity.CENTER_VERTICAL);

        addView(label);
        addView(toggle);
        addView(divider);
    }

    public void setHtml(String s)
    {
        // From Android N onward the flag-taking fromHtml is called in legacy mode; earlier
        // versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            label.setText(Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY));
        else  label.setText(Html.fromHtml(s));
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3)
    {
        if (!b)
            return;

        int h = i3 - i1;
        int w3 = (i2 - i)/3;

        // For a row 900 px wide starting at 0, the label spans 10 to 600 and the toggle 600 to
        // 900, from y 10 to 150, and the divider takes the last pixel row.
        label.layout(i + 10, 10, i2 - w3,  h - 10);
        toggle.layout(i2 - w3, 10, i2, 150);
        divider.layout(i, h-1, i2, h);
    }
}
