/*
 * Stands a SeekBar upright by swapping width and height in measuring and sizing, then rotating the
 * canvas −90 degrees before the standard drawing. Touches are mapped from their vertical position
 * so that the top of the view is the maximum.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context)
    {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate( -90 );
        // After the rotation, shifting by −height brings the drawing back into view with the bar's
        // start at the bottom.
        canvas.translate( -getHeight(), 0 );

        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled())
            return false;

        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_MOVE:

            float scale = getMax();
            // This is the inverted mapping: with max 100 and height 400, a touch at y=100 gives
            // 100 − 25 = 75.
            setProgress(getMax() - (int) (scale * event.getY() / getHeight()));
            // Re-running the swapped sizing at the current size makes the base class reposition
            // its thumb for the new progress.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            break;

        case MotionEvent.ACTION_CANCEL:
            break;
        }
        return true;
    }

    @Override
    public synchronized void setProgress(int progress)
    {
        super.setProgress(progress);
        // Programmatic progress changes get the same thumb repositioning as touches.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
