/*
 * Sets up four sliders on LCD3SliderPage for visible keys, sustain, touch sensitivity and key
 * label. Their ranges are 42, 50, 10 and 2, each with its own preference key, default, offset and
 * display order.
 */
package com.dortalix.portableorg;

import android.content.Context;

import com.dortalix.portableorg.LCDDisplay.MenuType;

public class LCDVisibleKeyPage extends LCD3SliderPage {
    public LCDVisibleKeyPage(Context context) {
        super(context, 4);
        this.prefKeys[0] = "PREF_VISIBLEKEY";
        this.prefKeys[1] = "PREF_SUSTAIN";
        this.prefKeys[2] = "PREF_TOUCHSENSITIVITY";
        this.prefKeys[3] = "PREF_KEYLABEL";
        this.defaultValues[0] = 7;
        this.defaultValues[1] = 4;
        this.defaultValues[2] = 7;
        this.defaultValues[3] = 0;
        this.labels[0] = context.getString(R.string.VisibleKeys);
        this.labels[1] = "Sustain";
        this.labels[2] = "Touch Sense";
        this.labels[3] = context.getString(R.string.KeyLabel);
        this.offsets[0] = 7;
        this.offsets[1] = 1;
        this.offsets[2] = 0;
        this.offsets[3] = 0;
        this.displayOrder[0] = 1;
        this.displayOrder[1] = 1;
        this.displayOrder[2] = 1;
        this.displayOrder[3] = 1;
        this.divisors[0] = 1.0f;
        // Sustain is the only slider here with a divisor of 10; the other three use 1.
        this.divisors[1] = 10.0f;
        this.divisors[2] = 1.0f;
        this.divisors[3] = 1.0f;
        setup(MenuType.MENU_VISIBLE_KEYS, this.divisors, new int[]{42, 50, 10, 2});
        setBackgroundResource(R.drawable.backg);
    }
}
