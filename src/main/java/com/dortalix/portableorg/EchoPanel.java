/*
 * Configures a four-slider echo panel on top of SliderPanel. The constructor fills the inherited
 * per-slider arrays for preference keys, default progress, labels, step sizes, scales and offsets,
 * then passes the scales and maxima to setup as the echo menu. The per-slider overrides must stay
 * after the two loops, or the loops would reset them.
 */
package com.dortalix.portableorg;

import android.content.Context;

public class EchoPanel extends SliderPanel {

    String mixKey = "PREF_ECHO_MIX";
    String bpmKey = "PREF_ECHO_BPM";
    String decayKey = "PREF_ECHO_DECAY";
    String beatsKey = "PREF_ECHO_BEATS";

    float defMixVal;
    float defBpmVal;
    float defDecayVal;
    float defBeatsVal;

    public EchoPanel (Context context) {
        super (context, 4);

        prefKeys[0] = "PREF_ECHO_MIX";
        prefKeys[1] = "PREF_ECHO_BPM";
        prefKeys[2] = "PREF_ECHO_DECAY";
        prefKeys[3] = "PREF_ECHO_BEATS";

        defMixVal = 0.0f;
        defBpmVal = 40;
        defDecayVal = 0.5f;
        defBeatsVal = 1.0f;

        // Default progress is value times scale, so mix 0.0 gives 0 and decay 0.5 gives 50. BPM
        // uses scale 1, so 40 stays 40.
        defaultProgress[0] = (int) (100 * 0.0f);
        defaultProgress[1] = (int) 40.0f;
        defaultProgress[2] = (int) (100 * 0.5f);
        // With the offset of 125 below, 875 gives 1 beat.
        defaultProgress[3] = 875;

        labelNames[0] = context.getString (R.string.equalizerMix);
        labelNames[1] = context.getString (R.string.bpm);
        labelNames[2] = context.getString (R.string.decay);
        labelNames[3] = context.getString (R.string.beats);

        int[] maxVal = new int[defaultProgress.length];

        for (int i = 0; i < defaultProgress.length; i++) {
            maxVal[i] = 100;
            stepSizes[i] = 5;
        }

        stepSizes[3] = 100;

        for (int i = 0; i < count; i++) {
            scales[i] = 100.0f;
        }

        offsets[1] = 60;
        offsets[3] = 125;

        // By the offset rule in the note above, BPM spans 60..240 and defaults to 100 (40 + 60).
        // Beats span 0.125..2.0: (0 + 125) / 1000 up to (1875 + 125) / 1000.
        maxVal[1] = 180;
        maxVal[3] = 1875;

        scales[1] = 1.0f;
        scales[3] = 1000.0f;

        setup(InstrumentPanel.MenuType.MENU_ECHO, scales, maxVal);
        titleView.setText (context.getString (R.string.echo));
        setBackgroundResource (R.drawable.scrbg);
    }
}
