/*
 * Configures the three-slider bass, mid and hi equalizer panel on SliderPanel. It fills keys,
 * defaults, labels, step sizes and scales before setup registers it as the equalizer menu.
 */
package com.dortalix.portableorg;

import android.content.Context;

public class EqualizerPanel extends SliderPanel {

    final String bassKey = "PREF_BASS";
    final String midKey = "PREF_MID";
    final String hiKey = "PREF_HI";

    public EqualizerPanel(Context context) {
        super(context, 3);

        prefKeys[0] = bassKey;
        prefKeys[1] = midKey;
        prefKeys[2] = hiKey;

        defaultProgress[0] = 10;
        defaultProgress[1] = 10;
        defaultProgress[2] = 10;

        labelNames[0] = "Bass";
        labelNames[1] = "Mid";
        labelNames[2] = "Hi";

        int[] maxVal = new int[defaultProgress.length];

        for (int i = 0; i < defaultProgress.length; i++) {
            maxVal[i] = 50;
            stepSizes[i] = 1;
        }

        // With scale 10, each slider reads 0.0 to 5.0 in steps of 0.1, and the default progress 10
        // reads as 1.0.
        for (int i = 0; i < count; i++) {
            scales[i] = 10.0f;
        }

        setup(InstrumentPanel.MenuType.MENU_EQUALIZER, scales, maxVal);
        titleView.setText(context.getString(R.string.matrix));
        setBackgroundResource(R.drawable.scrbg);
    }
}
