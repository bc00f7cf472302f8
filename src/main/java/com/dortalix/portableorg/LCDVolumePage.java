/*
 * Sets up five volume sliders on LCD3SliderPage for rhythm, two instruments, playback and effects,
 * each with its own preference key, default and label. Every slider gets range 10, display order 1
 * and divisor 10.
 */
package com.dortalix.portableorg;

import android.content.Context;

import com.dortalix.portableorg.LCDDisplay.MenuType;

public class LCDVolumePage extends LCD3SliderPage {
    public LCDVolumePage(Context context) {
        super(context, 5);
        this.prefKeys[0] = "PREF_RHYTHMVOLUME";
        this.prefKeys[1] = "PREF_INSTRUMENTVOLUME";
        this.prefKeys[2] = "PREF_DUALINSTRUMENTVOLUME";
        this.prefKeys[3] = "PREF_PLAYBACKVOLUME";
        this.prefKeys[4] = "PREF_FXVOLUME";
        this.defaultValues[0] = 7;
        this.defaultValues[1] = 9;
        this.defaultValues[2] = 8;
        this.defaultValues[3] = 9;
        this.defaultValues[4] = 5;
        this.labels[0] = context.getString(R.string.rhythm_volume);
        this.labels[1] = context.getString(R.string.instrument_volume) + " 1";
        this.labels[2] = context.getString(R.string.instrument_volume) + " 2";
        this.labels[3] = "Playback";
        this.labels[4] = context.getString(R.string.FX_volume);
        // ranges is sized from defaultValues, while the divisor loop below runs up to count.
        int[] ranges = new int[this.defaultValues.length];
        for (int i = 0; i < this.defaultValues.length; i++) {
            ranges[i] = 10;
            this.displayOrder[i] = 1;
        }
        int index = 0;
        // The loop fills one divisor per slider; when the index reaches count, it calls setup,
        // sets the title and returns.
        while (true) {
            int sliderCount = this.count;
            if (index < sliderCount) {
                this.divisors[index] = 10.0f;
                index++;
            } else {
                setup(MenuType.MENU_VOLUME, this.divisors, ranges);
                this.titleView.setText(context.getString(R.string.Volume));
                setBackgroundResource(R.drawable.backg);
                return;
            }
        }
    }
}
