/*
 * Shows the instrument list as a selectable page and reports the chosen row to ControlPanel as its
 * active key. Its background, dim overlay, list and title are added to ControlPanel.instance
 * rather than to this view, so onLayout positions them from this view's bounds and setVisibility
 * forwards each change to them. Tapping a new row activates it, marks it with item state 2 and
 * clears the others to 0. Tapping the row that is already active clears the key to -1 and resets
 * every state. selectItem marks a row from code and scrolls to it after a delay.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class LCDDualInstrumentPage extends ViewGroup {
	View backgroundView;
	View dimView;
	Handler handler;
	Context context;
	ListView listView;
	TextView titleView; 
	InstrumentAdapter adapter;
	boolean pendingLayout = false;
	/**
	 * Row to scroll to when the page is shown; it starts at 18 until a tap or selectItem changes
	 * it.
	 */
	int selectedIndex = 18;
	public static LCDDualInstrumentPage instance = null;

	public LCDDualInstrumentPage(Context _context, ArrayList<String> items) {
		super(_context);
		
		instance = this;
		 
		context = _context;

		handler=new Handler(Looper.getMainLooper());
		listView = new ListView(context);
		titleView = new TextView(context);
		
		backgroundView = new View(context);
		dimView = new View(context);

		adapter = new InstrumentAdapter(context, R.layout.instlist, items);

		backgroundView.setBackgroundResource(R.drawable.panel_bg_128);
		dimView.setBackgroundColor(Color.argb(127, 0, 0, 0));

		ControlPanel.instance.addView(backgroundView);
		ControlPanel.instance.addView(dimView);
		ControlPanel.instance.addView(listView);
		ControlPanel.instance.addView(titleView);
		titleView.bringToFront();

		listView.setAdapter(adapter);
		titleView.setText(context.getString(R.string.SELECT_INSTRUMENT));
        // Text filtering
        listView.setTextFilterEnabled(true);

        // Set the Item Click Listener for the List View
		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// Comparing against the active key lets a second tap on the same row
						// deselect it.
						if(ControlPanel.instance.getActiveKey() != position) {
                            ControlPanel.instance.setActiveKey(position);
							for(int i = 0; i < adapter.getCount(); i++) {
								if (i == position) adapter.setItemState(i, 2);
								else adapter.setItemState(i, 0);
							}
						}
						else {
			                ControlPanel.instance.setActiveKey(-1);
							for(int i = 0; i < adapter.getCount(); i++) {
								adapter.setItemState(i, 0);
							}
						}
						selectedIndex = position;
						pendingLayout = true;
						// Playback is enabled after every tap, whether the tap selected a row or
						// cleared it.
						ControlPanel.instance.setPlaybackEnabled(true);
					} });

        titleView.setGravity(Gravity.CENTER);
     
	}	
	
	public void selectItem(final int index) {
		// Only indexes above the count are rejected. An index equal to the count, or a negative
		// one, passes, leaves every row at state 0 and is still stored as selectedIndex.
		if(index > adapter.getCount()) return;
		for(int i = 0; i < adapter.getCount(); i++) {
			if (i == index) adapter.setItemState(i, 2);
			else adapter.setItemState(i, 0);
		}
		selectedIndex = index;
		
		// Selection and scrolling run 100 ms later on the main looper, so they happen after this
		// method returns, and on the main thread even when the caller is on another thread.
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
				listView.setSelection(index);
				listView.smoothScrollToPosition(index);
				pendingLayout = true;
				listView.invalidate();
		    }
		}, 100);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if(changed || pendingLayout) {
			// The title takes the top sixth of the height. On a 600-pixel page that is 100 pixels,
			// and the list fills the rest, inset 10 pixels on the sides and the bottom.
			int topsize = (bottom - top) / 6;
			titleView.layout(left + 10, top, right - 10, top + topsize);
			backgroundView.layout(left, top, right, bottom);
			dimView.layout(left, top, right, bottom);
			listView.layout(left + 10, top + topsize, right - 10, bottom - 10);
		}
		else pendingLayout = false;
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// The scroll is skipped when selectedIndex is at or past the list's row count.
		if(selectedIndex < listView.getCount())
			listView.smoothScrollToPosition(selectedIndex);

		backgroundView.setVisibility(visibility);
		dimView.setVisibility(visibility);
		listView.setVisibility(visibility);
		titleView.setVisibility(visibility);
		
		// The four views are raised in this order, so the title ends up above the list, the dim
		// overlay and the background.
		if(visibility == VISIBLE) {
			backgroundView.bringToFront();
			dimView.bringToFront();
			listView.bringToFront();
			titleView.bringToFront();
		}
	}
}
