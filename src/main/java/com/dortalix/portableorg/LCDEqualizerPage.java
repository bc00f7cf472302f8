/*
 * Configures the three equalizer sliders, bass, mid and high, each stored under its own preference
 * key with a default of 10, a maximum of 50 and a divisor of 10.
 */
package com.dortalix.portableorg;

import android.content.Context;

public class LCDEqualizerPage extends LCD3SliderPage {
	public LCDEqualizerPage(Context context) {
		super(context, 3);
		prefKeys[0] = "PREF_BASS";
		prefKeys[1] = "PREF_MID";
		prefKeys[2] = "PREF_HI";
		defaultValues[0] = 10;
		defaultValues[1] = 10;
		defaultValues[2] = 10;
        labels[0] = "Bass";
        labels[1] = "Mid";
        labels[2] = "Hi";
		int[] maxValues = new int[defaultValues.length];
		for(int k=0; k<defaultValues.length; ++k) {
			maxValues[k] = 50;
            displayOrder[k] = 1;
		}

		for(int s = 0; s < count; ++s) divisors[s] = 10;
		setup(LCDDisplay.MenuType.MENU_EQUALIZER, divisors, maxValues);
		titleView.setText(context.getString(R.string.EQUALIZER));
		this.setBackgroundResource(R.drawable.panel_bg_128);
	}
}
