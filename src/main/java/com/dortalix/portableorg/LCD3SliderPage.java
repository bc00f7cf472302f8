/*
 * Shows a row of vertical sliders, one per value, each with a label above it and a value readout
 * below it. A subclass fills prefKeys, defaultValues and labels after the constructor and then
 * calls setup. setup loads each slider's progress from SharedPreferences and converts it to a
 * display value, (progress + offset) / divisor. Each slider change updates that value, reports the
 * whole array to the ValueListener, saves the progress under the slider's key and records the
 * moved SeekBar on the LCDDisplay held as displayTarget.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortalix.portableorg.LCDCallbacks.DisplayTarget;
import com.dortalix.portableorg.LCDCallbacks.ValueListener;
import com.dortalix.portableorg.LCDDisplay.MenuType;

public class LCD3SliderPage extends ViewGroup {

    /**
     * Allocates every per-value array at valueCount_ entries; each displayOrder entry starts at 10
     * and each offset at 0.
     */
    public LCD3SliderPage(Context context_, int valueCount_) {
        super(context_);
        count = valueCount_;
        context = context_;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        displayOrder = new int[count];
        defaultValues = new int[count];
        labels = new String[count];
        prefKeys = new String[count];
        divisors = new float[count];

        setBackgroundResource(R.drawable.gradient_0_2);

        offsets = new int[valueCount_];
        tracking = new boolean[valueCount_];
        for (int i = 0; i < valueCount_; i++) {
            offsets[i] = 0; displayOrder[i] = 10; tracking[i] = false;
        }
    }

    /**
     * valueListener and displayTarget are not set here; the slider listeners read them.
     */
    ValueListener valueListener;
    MenuType menuType;
    String[] labels, prefKeys;
    TextView titleView, valueLabels[], valueTexts[];
    VerticalSeekBar [] sliders;
    int [] displayOrder, defaultValues, maxValues, offsets;
    boolean [] tracking;
    int[] progressValues;
    float[] displayValues;

    float[] divisors;
    Context context;
    int count;
    protected SharedPreferences preferences;
    DisplayTarget displayTarget;

    /**
     * Expects prefKeys, defaultValues, divisors_ and maxValues_ to hold at least count entries;
     * the saved progress is read with each default as the fallback.
     */
    void setup(MenuType menuType_, float[] divisors_, int[] maxValues_) {

        int i = 0;

        menuType = menuType_;
        maxValues = maxValues_;
        divisors = divisors_;

        titleView = new TextView(context);
        valueLabels = new TextView[count];
        valueTexts = new TextView[count];
        sliders = new VerticalSeekBar[count];
        displayValues = new float[count];

        progressValues = new int[count];

        for (i = 0; i < count; i++) progressValues[i] = preferences.getInt(prefKeys[i], defaultValues[i]);

        Typeface VerdanaBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        Typeface Verdana = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(VerdanaBold);
        titleView.setTextSize(12);

        // Children are created and added from the last slider to the first, and the title is added
        // after them.
        for (i = count - 1; i >= 0; i--) {
            sliders[i] = new VerticalSeekBar(context);
            valueLabels[i] = new TextView(context);
            valueTexts[i] = new TextView(context);

            this.addView(sliders[i]);
            this.addView(valueLabels[i]);
            this.addView(valueTexts[i]);

            sliders[i].setMax(maxValues[i]);

            valueLabels[i].setGravity(Gravity.CENTER);
            valueLabels[i].setTypeface(Verdana);
            valueLabels[i].setTextColor(Color.WHITE);
            valueLabels[i].setGravity(Gravity.CENTER);

            valueTexts[i].setTypeface(Verdana);
            valueTexts[i].setTextColor(Color.WHITE);
            valueTexts[i].setGravity(Gravity.CENTER);
        }

        this.addView(titleView);

        // If labels is shorter than count, setup stops here, leaving texts, starting progress and
        // change listeners unset.
        if (labels.length < count) return;

        for (i = 0; i < count; i++) {
            valueLabels[i].setText(labels[i]);
            valueLabels[i].setTextSize(10);
            valueTexts[i].setTextSize(10);
        }
        for (i = 0; i < count; i++) {
            sliders[i].setProgress(progressValues[i]);
            // For example, a progress of 125 with divisor 10 shows 12.5, and a progress of 8 with
            // offset 432 and divisor 1 shows 440.
            displayValues[i] = (float)(progressValues[i] + offsets[i]) / (float)divisors[i];
            // Divisors of 10 or more show a decimal value; smaller divisors show the value
            // truncated to an integer.
            if (divisors[i] >= 10) valueTexts[i].setText(String.valueOf(displayValues[i]));
            else                   valueTexts[i].setText(String.valueOf((int)displayValues[i]));
        }
        this.setBackgroundColor(Color.argb(127, 0, 0, 0));
        for (i = 0; i < count; i++) {
            sliders[i].setTag(i);

            // A per-iteration copy, so each listener keeps its own slider index.
            int index = i;

            sliders[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int i = index;

                    displayValues[i] = (float)(progress + offsets[i]) / divisors[i];

                    // On a slider offset by 432, any value above 432 jumps to 440
                    if (offsets[i] == 432 && displayValues[i] > 432) { progress = 8; displayValues[i] = 440; }

                    if (divisors[i] >= 10) valueTexts[i].setText(String.valueOf(displayValues[i]));
                    else                   valueTexts[i].setText(String.valueOf((int)displayValues[i]));

                    try {
                        if (valueListener != null) {
                            // While slider 1 of the tempo menu is being dragged, each intermediate
                            // change is not reported; onStopTrackingTouch reports the final value.
                            if (!tracking[i] || !(menuType == MenuType.MENU_TEMPO && i == 1))
                                valueListener.onValuesChanged(menuType, displayValues);
                        }

                        // apply writes asynchronously, so saving on every progress step does not
                        // block the UI thread.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt(prefKeys[i], progress);
                        editor.apply();

                        // Any exception from the listener, the preference write or the LCDDisplay
                        // cast is caught and ignored.
                        int menuId = displayOrder[index];

                        ((LCDDisplay)displayTarget).seekBar = seekBar;
                        ((LCDDisplay)displayTarget).seekStep = menuId;
                    } catch (Exception e) { }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    int i = index;

                    int menuId = displayOrder[index];

                    ((LCDDisplay)displayTarget).seekBar = seekBar;
                    ((LCDDisplay)displayTarget).seekStep = menuId;

                    // Marks the drag as active, which holds back tempo slider 1's updates in
                    // onProgressChanged.
                    tracking[i] = true;
                }

                // Reports the values, recomputes the readout from the final progress, reports
                // again with the fresh value, saves it and clears tracking.
                public void onStopTrackingTouch(SeekBar seekBar) {
                    valueListener.onValuesChanged(menuType, displayValues);
                    int i = index;
                    int progress = seekBar.getProgress();
                    displayValues[i] = (float)(progress + offsets[i]) / divisors[i];

                    if (divisors[i] >= 10) valueTexts[i].setText(String.valueOf(displayValues[i]));
                    else                   valueTexts[i].setText(String.valueOf((int)displayValues[i]));

                    valueListener.onValuesChanged(menuType, displayValues);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt(prefKeys[i], progress);
                    editor.apply();

                    int menuId = displayOrder[index];

                    ((LCDDisplay)displayTarget).seekBar = seekBar;
                    ((LCDDisplay)displayTarget).seekStep = menuId;

                    tracking[i] = false;
                }
            });
        }
    }

    public void notifyListener() { if (valueListener != null) valueListener.onValuesChanged(menuType, displayValues); }

    /**
     * Progress is set before the max, so each default is clamped to the max already in place.
     * SeekBar reports the programmatic change to onProgressChanged, which also saves and reports
     * it.
     */
    public void resetSliders() {

        for (int i = 0; i < count; i++) {
            sliders[i].setProgress(defaultValues[i]);
            sliders[i].setMax(maxValues[i]);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!changed) return;

        int w = r - l, h = b - t;
        // Each value gets an equal column, and each slider starts 2/5 of the way into its column.
        // With w = 300 and count 3, colw is 100 and sliders start at 40, 140 and 240, each 30
        // wide.
        int colw = w / count, left = colw * 2 / 5;
        // Height is cut into sixths. With h = 240, labelHeight is 40: the title spans 5 to 40,
        // labels 30 to 80, sliders 60 to 220 and value texts 200 to 240.
        int labelHeight = h / 6;

        titleView.layout(0, 5, w, labelHeight);

        for (int i = 0, right = 0, top = labelHeight * 3 / 2; i < count; i++) {
            sliders[i].layout(left, top, left + w / 10, top + h * 2 / 3);
            // The right += colw inside the call moves to the next column edge, so the next line
            // uses right - colw to stay in the same column.
            valueLabels[i].layout(right, labelHeight - 10, right += colw, labelHeight * 2);
            valueTexts[i].layout(right - colw, labelHeight * 5, right, labelHeight * 6);
            left += colw;
        }
    }
}
