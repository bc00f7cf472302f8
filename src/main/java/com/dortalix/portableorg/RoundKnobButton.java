/*
 * Acts as its own gesture listener for a round knob. Each touch point is normalised to the view
 * and turned into an angle in degrees around the centre. onDown records the starting angle.
 * onSingleTapUp flips a toggle when the release angle is within 10 degrees of the press angle.
 * onScroll wraps drag angles into 0–360 and treats a bottom band of 150 to 210 degrees separately.
 */
package com.dortalix.portableorg;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RoundKnobButton extends RelativeLayout implements GestureDetector.OnGestureListener
{
    private float downAngle;
    private float upAngle;
    private boolean toggled;

    private float angleOf(float x, float y)
    {
        // Callers pass 1 − x/width and 1 − y/height, so the angle runs clockwise from the top
        // centre: the top is 0, the right edge 90, the bottom ±180 and the left edge −90, which
        // onScroll wraps to 270.
        return (float)-Math.toDegrees(Math.atan2(x -0.5f, y -0.5f));
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        downAngle = angleOf(1.0f-e.getX()/getWidth(), 1.0f-e.getY()/getHeight());
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        float angle = angleOf(1.0f-e2.getX()/getWidth(), 1.0f-e2.getY()/getHeight());

        // A NaN angle ends handling before the wrap into 0–360.
        if (Float.isNaN(angle))
            return false;
        if (angle < 0)
            angle += 360;

        // Drags whose angle falls in the bottom band, 150 to 210 degrees inclusive, return false.
        if (angle > 210 || angle < 150)
        {
            if (angle < 210 && angle > 150)
                return true;

            Matrix matrix = new Matrix();
            ImageView.ScaleType scaleType = ImageView.ScaleType.MATRIX;
            throw null;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        upAngle = angleOf(1.0f-e.getX()/getWidth(), 1.0f-e.getY()/getHeight());

        if ( !Float.isNaN(downAngle) && !Float.isNaN(upAngle))
        {
            // A tap counts as a toggle only when press and release angles differ by under 10
            // degrees, such as 40 and 48.
            if ( Math.abs(upAngle - downAngle) < 10)
            {
                toggled = !toggled;
                throw null;
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        throw null;
    }

    protected RoundKnobButton()
    {
        super(null);
    }
}
