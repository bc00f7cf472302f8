/*
 * Configures the four FX sliders for filter, flanger, whoosh and whoosh frequency, with their
 * preference keys, defaults, maximums and divisors handed to setup.
 */
package com.dortalix.portableorg;

import android.content.Context;

public class LCDFXPage extends LCD3SliderPage {
	public LCDFXPage(Context context) {
		super(context, 4);
		prefKeys[0] = "PREF_FILTER_FREQ";
		prefKeys[1] = "PREF_FLANGER";
		prefKeys[2] = "PREF_WHOOSH";
		prefKeys[3] = "PREF_WHOOSH_FREQ";
		defaultValues[0] = 0;
		defaultValues[1] = 0;
		defaultValues[2] = 0;
		defaultValues[3] = 500;
        labels[0] = context.getString(R.string.FILTER);
        labels[1] = "Flanger";
        labels[2] = context.getString(R.string.WHOOSH);
        labels[3] = context.getString(R.string.FREQUENCY);
		int[] maxValues = new int[defaultValues.length];
		for(int k=0; k<defaultValues.length; ++k) {
			maxValues[k] = 10;
            displayOrder[k] = 1;
		}
		// Frequency overrides the shared maximum of 10 and divisor of 10, getting maximum 20000,
		// divisor 1 and a default of 500.
		maxValues[3] = 20000;
		for(int s = 0; s < count; ++s) divisors[s] = 10;
		divisors[3] = 1;
		setup(LCDDisplay.MenuType.MENU_FX, divisors, maxValues);
		titleView.setText("FX");
		this.setBackgroundResource(R.drawable.panel_bg_128);
	}
}
