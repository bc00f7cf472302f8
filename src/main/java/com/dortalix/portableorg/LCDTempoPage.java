/*
 * Sets up four sliders on LCD3SliderPage for tempo, transpose, dual octave and reference
 * frequency. Each slider gets a preference key, default, label, range, offset, display order and a
 * divisor of 1, indexed alike.
 */
package com.dortalix.portableorg;

import android.content.Context;

import com.dortalix.portableorg.LCDDisplay.MenuType;

public class LCDTempoPage extends LCD3SliderPage {
    public LCDTempoPage(Context context) {
        super(context, 4);
        this.prefKeys[0] = "PREF_TEMPO";
        this.prefKeys[1] = "PREF_PITCH";
        this.prefKeys[2] = "PREF_DUALOCTAVE";
        this.prefKeys[3] = "PREF_FREQUENCY";
        this.defaultValues[0] = 50;
        this.defaultValues[1] = 12;
        this.defaultValues[2] = 3;
        this.defaultValues[3] = 440;
        this.labels[0] = "Tempo";
        this.labels[1] = "Transpose";
        this.labels[2] = "Dual Octave";
        this.labels[3] = "Frequency Hz";
        int[] ranges = {150, 24, 6, 8};
        this.offsets[0] = 50;
        this.offsets[1] = -12;
        this.offsets[2] = -3;
        this.offsets[3] = 432;
        this.displayOrder[0] = 10;
        this.displayOrder[1] = 1;
        this.displayOrder[2] = 1;
        this.displayOrder[3] = 8;
        for (int i = 0; i < this.count; i++) {
            this.divisors[i] = 1.0f;
        }
        // setup runs once every array is filled; the transpose slider's max is set again to 24
        // after it.
        setup(MenuType.MENU_TEMPO, this.divisors, ranges);
        this.sliders[1].setMax(24);
        setBackgroundResource(R.drawable.backg);
    }
}
