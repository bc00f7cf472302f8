package com.dortalix.portableorg;

import android.content.Context;

/**
 * Rhythm, instrument, dual instrument, playback and effect volumes, 0.0 to 1.0 each.
 */
public class VolumeMenu extends SliderPanel {

    public VolumeMenu(Context context) {
        super(context, 5);

        prefKeys[0] = "PREF_RHYTHMVOLUME";
        prefKeys[1] = "PREF_INSTRUMENTVOLUME";
        prefKeys[2] = "PREF_DUALINSTRUMENTVOLUME";
        prefKeys[3] = "PREF_PLAYBACKVOLUME";
        prefKeys[4] = "PREF_FXVOLUME";

        defaultProgress[0] = 7;
        defaultProgress[1] = 9;
        defaultProgress[2] = 8;
        defaultProgress[3] = 9;
        defaultProgress[4] = 5;

        labelNames[0] = context.getString(R.string.rhythm_volume);
        labelNames[1] = context.getString(R.string.instrument_volume) + " 1";
        labelNames[2] = context.getString(R.string.instrument_volume) + " 2";
        labelNames[3] = "Playback";
        labelNames[4] = context.getString(R.string.FX_volume);

        int[] maxValues = new int[count];
        for (int i = 0; i < count; i++) {
            maxValues[i] = 10;
            scales[i] = 10.0f;
            stepSizes[i] = 1;
        }

        setup(InstrumentPanel.MenuType.MENU_VOLUME, scales, maxValues);
        titleView.setText(context.getString(R.string.Volume));
        setBackgroundResource(R.drawable.bg_panel);
    }
}
