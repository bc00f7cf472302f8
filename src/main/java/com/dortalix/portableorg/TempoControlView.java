/*
 * Sets up a four-slider SliderPanel for tempo, transpose, dual octave and tuning frequency by
 * filling its inherited per-slider arrays (preference keys, default progress, labels, offsets and
 * step sizes) and then calling setup with the scales and maximum values.
 */
package com.dortalix.portableorg;

import android.content.Context;

public class TempoControlView extends SliderPanel {

    String tempoKey = "PREF_TEMPO";
    String pitchKey = "PREF_PITCH";
    String dualOctaveKey = "PREF_DUALOCTAVE";
    String tuningKey = "PREF_TUNING_FREQUENCY";

    public TempoControlView(Context context)
    {
        super(context, 4);


        prefKeys[0] = tempoKey;
        prefKeys[1] = pitchKey;
        prefKeys[2] = dualOctaveKey;
        prefKeys[3] = tuningKey;

        defaultProgress[0] = 50;
        defaultProgress[1] = 12;
        defaultProgress[2] = 3;
        defaultProgress[3] = 44;

        labelNames[0] = "Tempo";
        labelNames[1] = "Transpose";
        labelNames[2] = "Dual Octave";
        labelNames[3] = "Frequency Hz";

        // Paired with the offsets below: tempo has max 150 with offset 50, transpose max 24 with
        // offset -12, dual octave max 6 with offset -3, frequency max 132 with offset 396.
        int [] maxes = {200-50, 24, 6, 132};
        offsets[0] = 50;
        offsets[1] = -12;
        offsets[2] = -3;
        offsets[3] = 396;

        stepSizes[0] = 10;
        stepSizes[1] = 1;
        stepSizes[2] = 1;
        stepSizes[3] = 1;

        // Every slider gets a scale of 1.0.
        for(int i=0; i<count; i++)
        {
            scales[i] = 1.0f;
        }


        setup(InstrumentPanel.MenuType.MENU_TEMPO, scales, maxes);

        // Re-applies the transpose maximum of 24 on the slider after setup has run.
        sliders[1].setMax(24);

        this.setBackgroundResource(R.drawable.bg_panel);
    }


}
