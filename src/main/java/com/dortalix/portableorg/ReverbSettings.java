package com.dortalix.portableorg;

import android.content.Context;

/**
 * Reverb wet level, room size, damping and width, 0.0 to 1.0 each.
 */
public class ReverbSettings extends SliderPanel {

    public ReverbSettings(Context context) {
        super(context, 4);

        prefKeys[0] = "PREF_REVERB";
        prefKeys[1] = "PREF_ROOM_SIZE";
        prefKeys[2] = "PREF_DAMPING";
        prefKeys[3] = "PREF_WIDTH";

        defaultProgress[0] = 20;
        defaultProgress[1] = 80;
        defaultProgress[2] = 50;
        defaultProgress[3] = 50;

        labelNames[0] = context.getString(R.string.wet_level);
        labelNames[1] = context.getString(R.string.room_size);
        labelNames[2] = context.getString(R.string.damping);
        labelNames[3] = context.getString(R.string.width);

        int[] maxValues = new int[count];
        for (int i = 0; i < count; i++) {
            maxValues[i] = 100;
            scales[i] = 100.0f;
            stepSizes[i] = 5;
        }

        setup(InstrumentPanel.MenuType.MENU_REVERB, scales, maxValues);
        titleView.setText("Reverb");
        setBackgroundResource(R.drawable.bg_panel);
    }
}
