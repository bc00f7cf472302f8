/*
 * Configures the four-slider effects panel (filter, flanger, whoosh amount and whoosh frequency)
 * on SliderPanel and registers it as the FX menu through setup.
 */
package com.dortalix.portableorg;

import android.content.Context;

public class FxPanel extends SliderPanel {

    final String filterKey = "PREF_FILTER_FREQ";
    final String flangerKey = "PREF_FLANGER";
    final String whooshKey = "PREF_WHOOSH";
    final String whooshFreqKey = "PREF_WHOOSH_FREQ";

    public FxPanel(Context context) {
        super (context, 4);

        prefKeys[0] = filterKey;
        prefKeys[1] = flangerKey;
        prefKeys[2] = whooshKey;
        prefKeys[3] = whooshFreqKey;

        defaultProgress[0] = 0;
        defaultProgress[1] = 0;
        defaultProgress[2] = 0;
        defaultProgress[3] = 500;

        labelNames[0] = context.getString (R.string.filter);
        labelNames[1] = "Flanger";
        labelNames[2] = context.getString (R.string.whooshTitle);
        labelNames[3] = context.getString (R.string.whooshFreq);

        int[] maxVal = new int[defaultProgress.length];

        for (int i = 0; i < defaultProgress.length; i++) {
            maxVal[i] = 10;
            stepSizes[i] = 1;
        }

        // Whoosh frequency is the exception: progress 0..20000 at scale 1 equals the value and
        // defaults to 500. The other three sliders run 0..10 at scale 10, which is 0.0..1.0.
        maxVal[3] = 20000;

        for (int i = 0; i < count; i++) {
            scales[i] = 10.0f;
        }

        scales[3] = 1;

        setup(InstrumentPanel.MenuType.MENU_FX, scales, maxVal);
        titleView.setText("FX");
        setBackgroundResource(R.drawable.scrbg);
    }
}
