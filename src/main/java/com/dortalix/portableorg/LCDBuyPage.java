/*
 * Shows a message and, only while MainActivity reports no valid license, a buy button whose click
 * stops playback through ControlPanel.instance. Layout places the message in the top sixth and the
 * button in the middle.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class LCDBuyPage extends ViewGroup {

    public LCDBuyPage(Context context) {
        super(context);

        messageView = new TextView(context);
        buyButton = new ImageButton(context);
        buyButton.setPadding(0, 0, 0, 0);
        buyButton.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { ControlPanel.instance.stopPlayback(); } });
        buyButton.setImageResource(R.drawable.btn_buy_0);
        buyButton.setScaleType(ImageView.ScaleType.FIT_XY);
        buyButton.setBackgroundResource(R.drawable.none);
        this.setBackgroundResource(R.drawable.gradient_0_2);
        this.addView(messageView);
        // onLayout tests the same license condition, so it lays out the button only when the
        // button was added.
        if (!MainActivity.This.isLicenseOK()) this.addView(buyButton);
        messageView.setGravity(Gravity.CENTER);
        Handler timerHandler = new Handler(Looper.getMainLooper());

    }

    TextView messageView;

    ImageButton buyButton;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // For a 400 by 300 page: cx0 = 385, cy0 = 285, cy1 = 47 and the margin is 141, so the
        // button spans x 151 to 244 and y 57 to 144.
        int cx0 = (right - left) - 15, cy0 = (bottom - top) - 15, cx1 = cx0 / 2, cy1 = cy0 / 6;
        messageView.layout(10, 10, cx0, cy1); final int buttonMargin = cy1 * 3;

        if (!MainActivity.This.isLicenseOK()) buyButton.layout(buttonMargin + 10, 10 + cy1, cx0 - buttonMargin, cy0 - buttonMargin);
    }
}
