/*
 * Image view that acts as a dial. Touches become an angle around the view centre, the angle is
 * kept within a sweep and mapped to an integer index, and applyAngle draws the image rotated by
 * that angle. Moves report index changes and lifting reports a release through RotaryKnobListener,
 * while setIndex positions the dial from code and sets suppressNext so the next callback is
 * swallowed. onMeasure keeps the view square and reapplies the rotation.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

//-----------------------------------------------------------------------------
// Class: RotaryKnob
//-----------------------------------------------------------------------------
public class RotaryKnob extends ImageView
{
	public RotaryKnob(Context context)
	{
		super(context);
		setWillNotDraw(false);
		installTouchHandler();
		suppressNext = false;
	}
	
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Uses the size from the previous layout, so on the first pass, when the size is still 0,
    	// ImageView's measurement stands; after that both sides take the smaller dimension.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
    	int width = this.getWidth();
        int height = this.getHeight();   
        if (width > 0 && height > 0) {
            if (width > height) {
                this.setMeasuredDimension(height, height);
            } else {
                this.setMeasuredDimension(width, width);
            }
        }
        applyAngle();
        
    }

	public int getIndex()
	{
		return index;
	}

    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
      (Context.LAYOUT_INFLATER_SERVICE);

    private boolean snapping = false;

    private int angleOffset = 0;
	private int index = 0;
	private int count = 10;
	private float startAngle = 90;
	private float minAngle = 120;
	private float maxAngle = 420;
    /**
     * Rotation is stored relative to startAngle; the initial 30 degrees is the start of the sweep
     * and gives index 0.
     */
    private float angle = minAngle - startAngle;
    private Bitmap dialBitmap = ControlPanel.panelBitmap;
    
    // Angle in degrees (0..360) of the point, measured around the view centre
    private float computeAngle(float x, float y)
    {
    	// Screen y grows downward, so angles run clockwise from the positive x axis: a point
    	// straight below the centre gives atan2(1, 0), which is 90 degrees.
    	float rx = x - getWidth() / 2.0f;
    	float ry = y - getHeight() / 2.0f;
    	float r = (float) Math.sqrt(rx * rx + ry * ry);
    	rx = rx/r;
    	ry = ry/r;
    	
    	float result = (float) Math.atan2(ry, rx) * (float) (180 / Math.PI);
    	if (result < 0)
    	{
    		result = result + 360;
    	}
    	
    	return result;
    }

	//-----------------------------------------------------------------------------
	// Method: applyAngle
	//-----------------------------------------------------------------------------
	public void applyAngle()
	{
    	Matrix matrix = new Matrix();
    	
    	// Scales by the size of ControlPanel.panelBitmap rather than the shown drawable, then
    	// rotates about the view centre; ImageView applies this matrix only because the scale type
    	// is set to MATRIX.
    	matrix.postScale((float)getWidth() / (float)dialBitmap.getWidth(), 
				(float)getHeight() / (float)dialBitmap.getHeight());
    	matrix.postRotate(angle, getWidth()/2, getHeight()/2);
    	setScaleType(ScaleType.MATRIX);
    	setImageMatrix(matrix);
    	
	}
	
	public interface RotaryKnobListener 
	{
	    public void onIndexChanged(int index);
	    public void onIndexReleased(int index);
	}
	
	private RotaryKnobListener listener;
	
	public void installTouchHandler() 
	{
		setOnTouchListener(new OnTouchListener() 
		{
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	int eid = event.getAction() & MotionEvent.ACTION_MASK;
	    		
	        	if (eid == MotionEvent.ACTION_POINTER_DOWN){	
	        		
	    			float x1 = event.getX(0);
	    			float y1 = event.getY(0);

	    			float touchAngle = computeAngle(x1, y1);
	    			// Side of the start angle the touch falls on; not used further
	    			int side = touchAngle < 90 ? -1 : (touchAngle == 90 ? 0 : 1);
	    			
	    			computeAngle(x1, y1);
	    			// The index comes from the stored angle, not the touch: count * (angle + 90 -
	    			// 120) / 300, truncated.
	    			index = (int) ((float)count * 
	    					(angle + startAngle - minAngle) / (maxAngle - minAngle));
	    			
	    			
	    		} else if (eid == MotionEvent.ACTION_MOVE) 
	    	
	    		{   
	    			float x = event.getX(0);
	    			float y = event.getY(0);	    			
	    	   
	    			float newAngle = 0;
	    			
	    			// Angles below 90 are shifted by 360 so the sweep from 120 to 420 runs
	    			// continuously through 0: a touch at 30 degrees becomes 390.
	    			if (computeAngle(x, y) < 90)
	    			{
	    				newAngle = 360 + computeAngle(x, y);
	    			} else
	    			{
	    				newAngle = computeAngle(x, y);
	    			}
	    			
	    			// Computed from the angle held before this move updates it.
	    			index = (int) ((float)count * 
	    					(angle + startAngle - minAngle) / (maxAngle - minAngle));
	    			
	    			// Only touches strictly between 120 and 420 degrees move the dial; outside
	    			// that range the angle stays unchanged and no change callback is sent.
	    			if (newAngle - startAngle > minAngle - startAngle && 
	    					newAngle - startAngle < maxAngle - startAngle)
	    			{
	    				angle = newAngle - startAngle;
	    				
		    			if (listener != null) 
		    			{
		    				// suppressNext swallows exactly one change or release callback after a
		    				// programmatic setIndex(), then clears itself.
		    				if (!suppressNext)
		    				{
		    					listener.onIndexChanged(index);
		    					
		    				} else
		    				{
		    					suppressNext = false;
		    				}
		    			}
	    			}
	    			
	    			if (snapping && angleOffset != index)
	    			{
	    				angleOffset = index;
	    			}
	    			
	    			applyAngle();

	        	} else if (eid == MotionEvent.ACTION_UP) 
	        	{
	    			if (listener != null)
	    			{
	    				if (!suppressNext)
	    				{
	    					listener.onIndexReleased(index);
	    				} else 
	    				{
	    					suppressNext = false;
	    				}
	    			}
	        	}
	        	return true;
	        }
	    });
	    applyAngle();
	}
	
	public void setKnobBackground(int id)
	{
		switch (id)
		{
			case 0: setBackgroundResource(R.drawable.knob0); break;
			case 1: setBackgroundResource(R.drawable.knob1); break;
			case 2: setBackgroundResource(R.drawable.knob2); break;
			case 3: setBackgroundResource(R.drawable.knob3); break;
			case 4: setBackgroundResource(R.drawable.knob4); break;
			case 5: setBackgroundResource(R.drawable.knob5); break;
		}
	}
	
	public void setIcon(int num)
	{
		switch(num)
		{
			case 0: setImageResource(R.drawable.tempo_icon0); break;
			case 1: setImageResource(R.drawable.tempo_icon1); break;
			case 2: setImageResource(R.drawable.tempo_icon2); break;
			case 3: setImageResource(R.drawable.tempo_icon3); break;
			case 4: setImageResource(R.drawable.tempo_icon4); break;
			case 5: setImageResource(R.drawable.tempo_icon5); break;
			case 6: setImageResource(R.drawable.tempo_icon6); break;
			case 7: setImageResource(R.drawable.tempo_icon7); break;
		}
		applyAngle();
	}
    
	public void setListener(RotaryKnobListener listener) 
	{
	    this.listener = listener;
	}
	
	/**
	 * Stores one more than given so that indices 0 through count are reachable: setCount(4) gives
	 * 5 positions.
	 */
	public void setCount(int count)
	{
		this.count = count + 1;
	}
	
	boolean suppressNext;
	
	public boolean setIndex(int index)
	{
		// Set even when the index is rejected, so the next touch callback is still swallowed.
		suppressNext = true;
		if (index < count)
		{
			this.index = index;
			
			if (index == count -1)
			{
				angle = maxAngle - startAngle;
			} else
			{
				// With count 5, setIndex(2) gives 120 + 2 * 300 / 5 - 90 = 150 degrees, which the
				// touch formula maps back to 5 * 120 / 300 = 2; the last index is pinned to the
				// end of the sweep, 330.
				angle = minAngle + index * (maxAngle - minAngle) / count - startAngle;
			}
		
			applyAngle();
			return true;
		}

		return false;
	}
}
