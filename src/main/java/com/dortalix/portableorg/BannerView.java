/*
 * Banner panel with a centred title and, only while MainActivity reports the license as not OK, an
 * upgrade image button that stops playback through ControlPanel.instance when tapped. The
 * constructor decides whether the button is added, and onLayout repeats the same license check to
 * decide whether to position it, so the two checks must agree.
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

//-----------------------------------------------------------------------------
// Class: BannerView 
//-----------------------------------------------------------------------------
public class BannerView extends ViewGroup 
{
	Handler handler;
	
	TextView titleView;
	
	ImageButton upgradeButton;
	
	public BannerView(Context context)
	{
		super(context);
		
		titleView = new TextView(context);
		
		upgradeButton = new ImageButton(context);
		upgradeButton.setPadding(0, 0, 0, 0);
		upgradeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ControlPanel.instance.stopPlayback();
			}
		});
		upgradeButton.setImageResource(R.drawable.upgrade_button);
		upgradeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		upgradeButton.setBackgroundResource(R.drawable.title_button_bg);
		
		setBackgroundResource(R.drawable.control_panel_bg);
		
		addView(titleView);
		
		// The button becomes a child only if this check fails at construction; a later change in
		// license state does not add or remove it.
		if (!MainActivity.This.isLicenseOK())
		{
			addView(upgradeButton);
		}
		titleView.setGravity(Gravity.CENTER);

		handler = new Handler(Looper.getMainLooper());
	}
	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{	
		if (!changed) 
		{
			return;
		}	
		
		int rw = r - l - 15;
		int rh = b - t - 15;
		 
		titleView.layout(10, 10, rw, rh / 6);
		
		if (!MainActivity.This.isLicenseOK())
		{
			// Example: with rh 600, rh / 6 is 100, so the button spans x from 310 to rw - 300 and
			// y from 110 to 300.
			upgradeButton.layout(10 + rh / 6 * 3,  10 + rh / 6, rw - rh / 6 * 3, rh - rh / 6 * 3);

		}
	}
	
}
