/*
 * Turns a piano key into a scale editor: tapping it toggles a per-note offset between 0 and 2. The
 * offset sets this note's entry in the shared PitchPlayer gain table and appears as an "n/9" label
 * over a translucent red highlight. setValue stores the offset and calls refresh, which redraws
 * this key. When the key is active, refresh also makes it the PianoScale selection, deactivates
 * the other eleven keys and copies the offset into the LCDScalePage bar and label.
 * PitchPlayer.instance must exist before setValue runs, and PianoScale.instance and
 * LCDScalePage.instance must exist before an active key refreshes.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class PianoScaleKey extends PianoSKey
{
    boolean active = false;
    int value = 0;
    View highlight;
    TextView label2;

    int redColor;
    int yellowColor;
    int clearColor;

    ScaleChangeListener page;

    public PianoScaleKey(PianoOctave c, int i, Context context)
    {
        super(c, i, context, false);

        highlight = new View(context);
        label2 = new TextView(context);

        redColor = Color.argb(127, 255, 0, 0);
        yellowColor = Color.argb(127, 255, 255, 0);
        clearColor = Color.argb(0, 0, 0, 0);
        highlight = new View(context);

        highlight.setVisibility(View.GONE);
        label2.setVisibility(GONE);

        addView(highlight);
        addView(label2);

        label2.setTextSize(12);
        label2.setTextColor(Color.BLACK);
        label2.setText("2/9");
        label2.setGravity(Gravity.CENTER);
        if (sharp)
        {
            label2.setTextColor(Color.WHITE);
        } else
            label2.setTextColor(Color.BLACK);
    }

    public void setValue(int value_)
    {
        // Gain rises linearly with the offset: value 2 gives 1 + 2 × 0.0129… ≈ 1.0258, and value 0
        // gives exactly 1.
        PitchPlayer.instance.semitoneGains[noteIndex] = 1 + (double) value_ * 0.012918794724946616;

        value = value_;
        label2.setText(Integer.toString(value) + "/9");
        refresh();
        // A null page skips reselecting the default scale; any other page is cast to LCDScalePage,
        // so it must be that class.
        if (page != null)
        {
            ((LCDScalePage)page).selectDefaultScale();
        }
    }


    void refresh()
    {
        if (value != 0 )
        {
            highlight.setBackgroundColor(redColor);
            highlight.setVisibility(VISIBLE);
            label2.setVisibility((VISIBLE));
        }
        else
        {
            highlight.setBackgroundColor(redColor);
            highlight.setVisibility(GONE);
            label2.setVisibility((GONE));
        }

        if (active)
        {
            PianoScale  ps = PianoScale.instance;

            ps.selectedKey = this;

            // The selected key is skipped so it keeps its own active flag; every other key is
            // cleared and redrawn.
            for (int i = 0; i < 12; i++)
            {
                if (ps.selectedKey == ps.keys[i])
                    continue;

                ps.keys[i].active = false;
                ps.keys[i].refresh();
            }

            LCDScalePage lpcol = LCDScalePage.instance;
            lpcol.pitchOffset = ps.selectedKey.value;
            // Progress is the offset shifted by 9, so offset 0 sits at progress 9 and offset 2 at
            // 11.
            lpcol.offsetBar.setProgress(lpcol.pitchOffset + 9);
            lpcol.offsetLabel.setText(Integer.toString(lpcol.pitchOffset) + "/9");

            label2.setBackgroundColor(yellowColor);
            label2.setVisibility(View.VISIBLE);
        }  else
        {
            label2.setBackgroundColor(clearColor);
        }

    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        super.onLayout(b, i, i1, i2, i3);

        // Children are only repositioned when the key's bounds changed, so a pass with the same
        // bounds keeps earlier positions.
        if (!b)
            return;

        int height = i3 - i1;
        int width = i2-i;

        highlight.layout(0, 0, width, height);

        // Sharp keys place the label in the lowest 40% of the key and natural keys in the lowest
        // 30%; for height 200 the label top is 120 or 140.
        if (sharp)
            label2.layout(0, height *6/10, width, height);
        else
            label2.layout(0, height *7/10, width, height);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev)
    {
        // Only the press toggles the offset; move and up events are still consumed by returning
        // true.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            active = true;
            if (value == 0)
                setValue(2);
            else if (value != 0)
                setValue(0);
            refresh();
        }
        invalidate();
        return true;
    }

}
