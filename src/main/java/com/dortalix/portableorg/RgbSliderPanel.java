/*
 * Three-slider color panel for red, green and blue, each running 0 to 255 with scale 1, so the
 * shown value equals the stored progress.
 */
package com.dortalix.portableorg;

import android.content.Context;

public class RgbSliderPanel extends SliderPanel
{
	public RgbSliderPanel(Context context)
	{
		super(context, 3);
		
		this.context = context;
		
		// These arrays must be filled before setup, which reads saved progress by prefKeys and
		// falls back to defaultProgress; the key fields are already set because field initializers
		// run before this body.
		prefKeys[0] = redPref;
        prefKeys[1] = greenPref;
        prefKeys[2] = bluePref;
		
        defaultProgress[0] = 20;
        defaultProgress[1] = 70;
        defaultProgress[2] = 120;

        labelNames[0] = context.getString(R.string.color_red);
        labelNames[1] = context.getString(R.string.color_green);
        labelNames[2] = context.getString(R.string.color_blue);
        
        int[] maxValues = new int[defaultProgress.length];
        
        for (int i = 0; i < defaultProgress.length; i++)
        {
        	maxValues[i] = 255;
        }
        
        float[] scales = new float[count];

        for (int i = 0; i < count; i++)
        {
        	scales[i] = 1.0f;
        }

			setup(InstrumentPanel.MenuType.MENU_COLOR,
					scales, 
					maxValues);

		titleView.setText(context.getString(R.string.panel_title_color));

		// Replaces the translucent background color that setup applies.
		setBackgroundResource(R.drawable.control_panel_bg);
	}

	String redPref = "PREF_RED";
	String greenPref = "PREF_GREEN";
	String bluePref = "PREF_BLUE";
}
