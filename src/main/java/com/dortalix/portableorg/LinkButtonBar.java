/*
 * Full-width row with a styled button above a one-pixel gray divider. The tap action depends on
 * mode: 0 opens url as a website, 1 starts the activity targetClass, and 2 opens url as an app.
 * setUrl and setTargetClass switch the mode, while setClickListener replaces the whole mode
 * dispatch with the caller's listener.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

//-----------------------------------------------------------------------------
// Class: LinkButtonBar 
//-----------------------------------------------------------------------------
public class LinkButtonBar extends ViewGroup 
{
	Context context;
	
	Button button;
	View divider;
	
	String url;
	/**
	 * Read at click time to pick the action: 0 website, 1 activity, 2 app; any other value does
	 * nothing.
	 */
	int mode;
	
	Class targetClass;
	
	public LinkButtonBar(Context context)
	{
		super(context);
		
		button = new Button(context);
		
		divider = new View(context);	
		
		initView(context);
	}
	
	void initView(Context context)
	{
		this.context = context;
		
		button.setBackgroundResource(R.drawable.button);
		button.setTextSize(14);
		button.setTextColor(Color.WHITE);
		button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		mode = 0;
		
		divider.setBackgroundColor(Color.GRAY);
		
		// Overrides the size 14 set above, so labels render at 12.
		button.setTextSize(12);
		
		addView(button);
		addView(divider);
		
		url = "https://www.vendor.example";
		
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mode == 0)
				{
					MainActivity.This.openWebsite(url);
				
				} else if (mode == 1)
				{
					Intent i = new Intent(MainActivity.This, targetClass);
					MainActivity.This.startActivity(i);
				} else if (mode == 2)
				{
					MainActivity.openApp(context, url);
				}
			}
		});
	}
	
	public void setTargetClass(Class aClass)
	{
		targetClass = aClass;
		
		mode = 1;
	}
	
	public void setClickListener(OnClickListener listener)
	{
		button.setOnClickListener(listener);
	}
	
	public void setIconResource(int resId)
	{
		button.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}
	
	public void setLabel(String label)
	{
		button.setText(label);
	}
	
	public void setUrl(String url)
	{
		mode = 0;
		this.url = url;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{	
		if (!changed) 
		{
			return;
		}	
		
		// Row height comes from the shared BaseLayout.defaultSize, not from b - t, so the button
		// is 150 pixels tall unless that static changes.
		int rh = BaseLayout.defaultSize;
		
		divider.layout(l, rh - 1, r, rh);
		
		button.layout(l, 0, r, rh);
		button.setGravity(Gravity.LEFT);
	}
}
