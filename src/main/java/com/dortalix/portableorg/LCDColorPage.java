/*
 * Configures the three-slider page for red, green and blue values from 0 to 255, stored under
 * their own preference keys with defaults of 50, 100 and 160. The keys, defaults and labels are
 * filled before setup because setup reads them.
 */
package com.dortalix.portableorg;

import android.content.Context;

import com.dortalix.portableorg.LCDDisplay.MenuType;

public class LCDColorPage extends LCD3SliderPage {

    public LCDColorPage(Context context) {
        super(context, 3);
        this.context = context;
        prefKeys = new String[count];
        prefKeys[0] = "PREF_RED"; prefKeys[1] = "PREF_GREEN"; prefKeys[2] = "PREF_BLUE";
        defaultValues[0] = 50; defaultValues[1] = 100; defaultValues[2] = 160;
        labels[0] = context.getString(R.string.PM_red); labels[1] = context.getString(R.string.PM_green); labels[2] = context.getString(R.string.PM_blue);
        int [] maxValues = new int[defaultValues.length]; for (int i = 0; i < defaultValues.length; i++) maxValues[i] = 255;
        // A divisor of 1 makes each shown value equal the slider progress, and because 1 is below
        // 10 the value shows as an integer.
        for (int i = 0; i < count; i++) divisors[i] = 1;
        setup(MenuType.MENU_COLOR, divisors, maxValues);
        titleView.setText(context.getString(R.string.PM_color));
        setBackgroundResource(R.drawable.gradient_0_2);

    }
}
