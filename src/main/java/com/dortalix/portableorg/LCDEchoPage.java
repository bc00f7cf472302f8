/*
 * Configures the four-slider echo page for mix, tempo, decay and beat division, giving each slider
 * a preference key, a default, a maximum, a divisor and an offset that are handed to setup.
 */
package com.dortalix.portableorg;

import android.content.Context;

public class LCDEchoPage extends LCD3SliderPage {
    public LCDEchoPage(Context context) {
        super(context, 4);
        prefKeys[0] = "PREF_ECHO_MIX";
        prefKeys[1] = "PREF_ECHO_BPM";
        prefKeys[2] = "PREF_ECHO_DECAY";
        prefKeys[3] = "PREF_ECHO_BEATS";
        defaultValues[0] = (int) 0;
        defaultValues[1] = (int) 40;
        defaultValues[2] = (int) 50;
        defaultValues[3] = (int) (1 * 1000);
        labels[0] = context.getString(R.string.MIX);
        labels[1] = context.getString(R.string.TEMPO);
        labels[2] = context.getString(R.string.DECAY);
        labels[3] = context.getString(R.string.DIV);
        int[] maxValues = new int[defaultValues.length];
        for (int k = 0; k < defaultValues.length; ++k) {
            maxValues[k] = 100;
            displayOrder[k] = 5;
        }
        displayOrder[3] = 100;

        for (int s = 0; s < count; ++s) divisors[s] = 100;

        // Tempo and division override the shared maximum and divisor of 100. Tempo gets maximum
        // 180, divisor 1 and offset 60; division gets maximum 1875, divisor 1000 and offset 125,
        // with its default of 1000 set above.
        maxValues[1] = 180;
        maxValues[3] = 1875;
        divisors[1] = 1;
        divisors[3] = 1000;
        offsets[1] = 60;
        offsets[3] = 125;
        setup(LCDDisplay.MenuType.MENU_ECHO, divisors, maxValues);
        titleView.setText(context.getString(R.string.ECHO));
        this.setBackgroundResource(R.drawable.panel_bg_128);
    }
}
