/*
 * A reverb settings page with four values: wet level, room size, damping and width, each stored
 * under its own preference key. The constructor fills the base class's arrays with keys, defaults,
 * labels, display order and divisors, then calls setup with the reverb menu type.
 */
package com.dortalix.portableorg;

import android.content.Context;

public class LCDReverbPage extends LCD3SliderPage
{
    public LCDReverbPage(Context context) {
        super(context, 4);

        prefKeys[0] = "PREF_REVERB";
        prefKeys[1] = "PREF_ROOM_SIZE";
        prefKeys[2] = "PREF_DAMPING";
        prefKeys[3] = "PREF_WIDTH";

        defaultValues[0] = (int)20;
        defaultValues[1] = (int)80;
        // The chained assignment gives both damping and width a default of 50.
        defaultValues[3] = defaultValues[2] = (int)50;

        labels[0] = context.getString(R.string.wet_level);
        labels[1] = context.getString(R.string.room_size);
        labels[2] = context.getString(R.string.damping);
        labels[3] = context.getString(R.string.width);

        // Every value gets a maximum of 100 and a divisor of 100f before setup receives them.
        int[] maxValues = new int[defaultValues.length];
        for(int i =0; i < defaultValues.length; i++)
        {
            maxValues[i] = 100;
            displayOrder[i] = 5;
        }

        for(int i =0; i < count; i++)
        {
            divisors[i] = 100f;
        }

        setup(LCDDisplay.MenuType.MENU_REVERB, divisors, maxValues);
        titleView.setText(context.getString(R.string.wet_level));
        this.setBackgroundResource(R.drawable.bg);
    }

}
