/*
 * Panel of vertical seek bars, each paired with a name label and a value label, whose positions
 * persist in SharedPreferences. A subclass constructor passes the count, fills prefKeys,
 * defaultProgress and labelNames, then calls setup, which restores saved progress, builds the
 * views and attaches the per-slider listeners. Each value is (offset + progress) / scale. Changes
 * are pushed to a MenuListener as the whole currentValues array, stored under the slider's key,
 * and reported to a SeekBarListener with that slider's step size.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dortalix.portableorg.Listeners.MenuListener;
import com.dortalix.portableorg.Listeners.SeekBarListener;

//-----------------------------------------------------------------------------
// Class: SliderPanel
//-----------------------------------------------------------------------------
public class SliderPanel extends ViewGroup
{
	public SliderPanel(Context _context, int _count)
	{
		super(_context);

		count = _count;

		context = _context;	

		prefs = PreferenceManager.getDefaultSharedPreferences(context);	

		stepSizes = new int[count];
		defaultProgress = new int[count];
		labelNames = new String[count];
		prefKeys = new String[count];
		scales = new float[count];
		
		setBackgroundResource(R.drawable.control_panel_bg);

		// Offsets start at 0 and step sizes at 10 for every slider; dragging marks a slider whose
		// thumb is being held.
		offsets = new int[_count];
		dragging = new boolean[_count];
		
		for (int i = 0; i < _count; i++)
		{
			offsets[i] = 0;
			stepSizes[i] = 10;
			
			dragging[i] = false;
		}
	}
	
	int[] offsets;
	boolean[] dragging;
	
	Context context;
	
	VerticalSeekBar[] sliders;
	TextView[] nameLabels;
	TextView[] valueLabels;
	TextView titleView;
	
	float[] currentValues;
	
	InstrumentPanel.MenuType menuType;
	
	//-----------------------------------------------------------------------------
	// Method: setup
	//-----------------------------------------------------------------------------
	void setup(
		InstrumentPanel.MenuType _menuType,		
		float[] _scales,
		int[] _maxValues)
	{
		menuType = _menuType;	
		
		scales = _scales;
		
		maxValues = _maxValues;
			
		titleView = new TextView(context);
						
		nameLabels = new TextView[count];
		valueLabels = new TextView[count];
		sliders = new VerticalSeekBar[count];
		currentValues = new float[count];
		
		progressValues = new int[count];
		
		for (int i = 0; i < count; i++)
		{
			// A saved value takes precedence; a missing key falls back to defaultProgress.
			progressValues[i] = prefs.getInt(prefKeys[i], defaultProgress[i]);
		}
			
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		Typeface font1 = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTypeface(font);
		titleView.setTextSize(12);
					
		// Create UI elements
		for (int i = count - 1; i >= 0; i--)
		{	
			// Built from the last slider to the first, so child order is reversed, though onLayout
			// places each slider by its index.
			sliders[i] = new VerticalSeekBar(context);

			nameLabels[i] = new TextView(context);
			valueLabels[i] = new TextView(context);
			
			addView(sliders[i]);
			addView(nameLabels[i]);
			addView(valueLabels[i]);
			sliders[i].setMax(maxValues[i]);
			
			nameLabels[i].setGravity(Gravity.CENTER);
			nameLabels[i].setTypeface(font1);
			nameLabels[i].setTextColor(Color.WHITE);
			nameLabels[i].setGravity(Gravity.CENTER);
			valueLabels[i].setTypeface(font1);
			valueLabels[i].setTextColor(Color.WHITE);
			valueLabels[i].setGravity(Gravity.CENTER);
		}
		
		addView(titleView);
		
		// If labelNames is shorter than count, setup stops here, leaving texts, initial progress
		// and listeners unset.
		if (labelNames.length < count)
			return;
		
		for (int i = 0; i < count; i++)
		{
			nameLabels[i].setText(labelNames[i]);
			nameLabels[i].setTextSize(9);
			valueLabels[i].setTextSize(9);
		}
		
		for (int i = 0; i < count; i++)
		{
			// Progress is set before the listeners below are attached, so restoring it neither
			// saves nor notifies.
			sliders[i].setProgress(progressValues[i]);
			
			currentValues[i] = (float) (offsets[i] + progressValues[i]) / scales[i];
					
			// A scale of 10 or more shows a decimal and a smaller one a truncated integer:
			// progress 125 at scale 10 shows 12.5, and progress 70 at scale 1 shows 70.
			if (scales[i] >= 10.0f)
			{
				valueLabels[i].setText(String.valueOf(currentValues[i]));
				
			} else
			{
				valueLabels[i].setText(String.valueOf((int)currentValues[i]));
			}
		}
		
		setBackgroundColor(Color.argb(127, 0, 0, 0));
		
		for (int i = 0; i < count; i++)
		{
		    sliders[i].setTag(Integer.valueOf(i));
		    final int sliderIndex = i;
		    sliders[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		           
		            currentValues[index] = (float) (progress + offsets[index]) / scales[index];
		            
		            // A slider based at 432 jumps to 440 above it
		            if (offsets[index] == 432)
		            {
		            	if (currentValues[index] > 432)
		            	{
		            		currentValues[index] = 440;
		            		// The progress passed on becomes 8, so the saved preference uses 8
		            		// rather than the thumb position.
		            		progress = 8;
		            	}
		            }
		            
		            if (scales[index] >= 10.0f)
		            {
		            	valueLabels[index].setText(String.valueOf(currentValues[index]));
			            
		            } else
		            {
		            	valueLabels[index].setText(String.valueOf((int)currentValues[index]));		            	
		            }
					try
					{
			            // While slider 1 of a tempo menu is dragged, values are not pushed on each
			            // step; onStopTrackingTouch pushes them on release.
			            if (listener != null && !(dragging[index] == true && menuType == InstrumentPanel.MenuType.MENU_TEMPO && index == 1))
			            {
			            	listener.onValuesChanged(menuType, currentValues);
			            }
			            
						// Any exception here, including one from an unset tracking listener, is
						// caught and ignored; the preference is saved before the tracking call, so
						// it is stored either way.
						savePreference(index, progress);

			            trackingListener.onTrackingChanged(seekBar, stepSizes[index]);
			            
					} catch (Exception e)
					{
						
					}
		    	}

		        public void onStartTrackingTouch(SeekBar seekBar) {		    		
		            trackingListener.onTrackingChanged(seekBar, stepSizes[index]);
		            dragging[index] = true;
		        }

		        public void onStopTrackingTouch(SeekBar seekBar) {
			        // Unlike onProgressChanged, these callbacks are unguarded, so both listeners
			        // must be set before the user touches a slider. The listener receives the
			        // values once before and once after they are recomputed from the final
			        // progress.
			        listener.onValuesChanged(menuType, currentValues);
			        
		            int prog = seekBar.getProgress();
		            currentValues[index] = (float) (prog + offsets[index]) / scales[index];
		            	            
		            if (scales[index] >= 10.0f)
		            {
		            	valueLabels[index].setText(String.valueOf(currentValues[index]));
		            } else
		            {
		            	valueLabels[index].setText(String.valueOf((int)currentValues[index]));		            	
		            }
		            
	            	listener.onValuesChanged(menuType, currentValues);
		            
	            	savePreference(index, prog);
		            
		            trackingListener.onTrackingChanged(seekBar, stepSizes[index]);
		            
		            dragging[index] = false;
		        }

		        // Captured per slider at creation, so each anonymous listener keeps its own index.
		        final int index = sliderIndex;
		    });
		}
	}
	
	public void notifyValues()
	{
		if (listener != null)
		{
			listener.onValuesChanged(menuType, currentValues);
		}
	}
	
	public void resetProgress() {
	    for (int i = 0; i < count; i++) {
	        // setProgress fires onProgressChanged only when the value changes, so a reset saves
	        // and pushes defaults only for sliders that had moved.
	        sliders[i].setProgress(defaultProgress[i]);
	        sliders[i].setMax(maxValues[i]);
	    }
	}
	
	float[] scales;
	
	public void savePreference(int index, int progress)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(prefKeys[index], progress);
		editor.apply();
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{ 
		if (!changed) 
		{
			return;
		}	
		
		int rw = r - l;
		int rh = b - t;
		// Example: 600 by 300 with 3 sliders gives columns 200 wide and bars 60 wide and 200 tall
		// starting at x 80 and y 75, with names at y 40 to 100 and values at y 250 to 300.
		int sliderSpace = rw / count;
		int sliderWidth = rw / 10;
		int sliderHeight = 2 * rh / 3;
		
		int sl = sliderSpace * 2 / 5;
		int st = rh / 6 * 3 / 2;
		
		int nl = 0;
		int nt = rh / 6;
		
		int vl = 0;
		
		titleView.layout(0, 5, rw, nt);
			
		for (int i = 0; i < count; i++)
		{
			sliders[i].layout(sl, st, sl + sliderWidth, st + sliderHeight);
			
			nameLabels[i].layout(nl, nt - 10, nl + sliderSpace, nt * 2);
			
			valueLabels[i].layout(vl, nt * 5, vl + sliderSpace, nt * 6);
			
			sl += sliderSpace;
			nl += sliderSpace;
			vl += sliderSpace;
		}
	}
	
	public void setSliderProgress(int index, int value)
	{
			sliders[index].setProgress(value);
	}
	
	public void setPercentProgress(int index, int value)
	{
			if (index >= sliders.length)
			{
				return;
			}
			
			// Percent is mapped onto the slider's max with integer division: 50 on a max of 255
			// gives 127.
			value = value * sliders[index].getMax() / 100;
			
			sliders[index].setProgress(value);	
	}
	
	void setValueListener(MenuListener _listener)
	{
		listener = _listener;
		
		// Pushes the current values at once, so setup must run first for menuType and
		// currentValues to be set.
		listener.onValuesChanged(menuType, currentValues);
	}
	
	public void setTrackingListener(SeekBarListener _listener)
	{
		trackingListener = _listener;
	}
	
	MenuListener listener;
	SeekBarListener trackingListener;
	
	int[] stepSizes;
	
	int[] maxValues;
	
	protected SharedPreferences prefs;
	
	int count;
	int[] progressValues;
	
	int[] defaultProgress;
	String[] labelNames;
	String[] prefKeys;
	
}
