package com.dortalix.portableorg;

import android.content.Context;

/**
 * Visible keys 7..49, sustain 0.1..5.1 (in 100 ms units), touch sensitivity 0..10 and key label
 * mode 0..2.
 */
public class VisibleKeysMenu extends SliderPanel {

    public VisibleKeysMenu(Context context) {
        super(context, 4);

        prefKeys[0] = "PREF_VISIBLEKEY";
        prefKeys[1] = "PREF_SUSTAIN";
        prefKeys[2] = "PREF_TOUCHSENSITIVITY";
        prefKeys[3] = "PREF_KEYLABEL";

        defaultProgress[0] = 7;
        defaultProgress[1] = 4;
        defaultProgress[2] = 7;
        defaultProgress[3] = 0;

        labelNames[0] = context.getString(R.string.VisibleKeys);
        labelNames[1] = "Sustain";
        labelNames[2] = "Touch Sense";
        labelNames[3] = context.getString(R.string.KeyLabel);

        offsets[0] = 7;
        offsets[1] = 1;

        for (int i = 0; i < count; i++) {
            scales[i] = 1.0f;
            stepSizes[i] = 1;
        }
        scales[1] = 10.0f;

        setup(InstrumentPanel.MenuType.MENU_VISIBLE_KEYS, scales, new int[]{42, 50, 10, 2});
        setBackgroundResource(R.drawable.bg_panel);
    }
}
