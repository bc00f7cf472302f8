/*
 * Abstract view-group base that passes a null context to ViewGroup, plus a shared static size that
 * LinkButtonBar uses as its row height.
 */
package com.dortalix.portableorg;

import android.view.ViewGroup;

//-----------------------------------------------------------------------------
// Class: BaseLayout 
//-----------------------------------------------------------------------------
public abstract class BaseLayout extends ViewGroup 
{	
	protected BaseLayout()
	{
		super(null);
	}
		
	public static int defaultSize = 150;
	
	protected abstract void onLayout(boolean changed, int l, int t, int r, int b);
}
