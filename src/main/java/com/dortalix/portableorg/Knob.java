/*
 * Shows a knob image that turns to one of a fixed number of steps along an arc. The constructor
 * sets the step and arc defaults, attaches a KnobTouchListener and builds the first image matrix.
 * updateMatrix scales the dial bitmap's size to the view and rotates by the current angle. It runs
 * again after each change of measured size, image or position. setPosition converts a step index
 * into that angle.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.widget.ImageView;

public class Knob extends ImageView {

    /**
     * Starts false and becomes true on the first setPosition call.
     */
    boolean touched;

    public Knob(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        index = 0;
        // Ten steps on an arc from 120 to 420 degrees, drawn relative to a start angle of 90; the
        // initial rotation of 30 equals arcStart minus startAngle, which is step 0's angle.
        position = 0; positionCount = 10; startAngle = 90; arcStart = 120; arcEnd = 420; rotation = 30;

        // The bitmap is only used for its size when scaling, so ControlPanel.panelBitmap, the knob
        // dial, must be set before any knob is created.
        bitmap = ControlPanel.panelBitmap;
        setWillNotDraw(false);
        setOnTouchListener(new KnobTouchListener(this));
        updateMatrix();
        touched = false;
    }

    // Angle of the point (x, y) around the knob's centre, in degrees from 0 to 360
    static float angleFromTouch(Knob this_, float x, float y) {
        float cx, cy, len, sin, angle;
        cx = x - this_.getWidth() / 2f;
        cy = y - this_.getHeight() / 2f;
        len = (float)Math.sqrt(cx * cx + cy * cy);
        sin = (float)Math.atan2(cy / len, cx / len);
        // 57.29578 is about 180/π and converts radians to degrees; atan2 returns -180 to 180, so a
        // result of -90 becomes 270.
        angle = sin * 57.29578F;
        return (angle < 0f ? angle + 360f : angle);

    }

    public interface KnobListener {
    }

    /**
     * Builds a fresh matrix each time: first scale so the dial's size fills the view, then rotate
     * about the view centre. Before the first layout the view size is 0, so the scale is 0.
     */
    public void updateMatrix() {
        Matrix matrix;
        float scaleX, scaleY;
        matrix = new Matrix();
        scaleX = (float) getWidth() / (float) bitmap.getWidth();
        scaleY = (float) getHeight() / (float) bitmap.getHeight();
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate(rotation, getWidth() / 2, getHeight() / 2);
        setScaleType(ImageView.ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    public int getPosition() { return position; }

    /**
     * Only indices 0 to 5 change the background; any other value leaves it as it was.
     */
    public void setBackgroundIndex(int i) {
        switch (i) {
            case 0: this.setBackgroundResource(R.drawable.knobs_0);break;
            case 1: this.setBackgroundResource(R.drawable.knobs_1);break;
            case 2: this.setBackgroundResource(R.drawable.knobs_2);break;
            case 3: this.setBackgroundResource(R.drawable.knobs_3);break;
            case 4: this.setBackgroundResource(R.drawable.knobs_4);break;
            case 5: this.setBackgroundResource(R.drawable.knobs_5);break;
        }
    }

    /**
     * Indices 0 to 7 choose the knob face; any other value keeps the current image but still
     * recomputes the matrix.
     */
    public void setImageIndex(int i) {
        switch (i) {
            case 0: this.setImageResource(R.drawable.knob_smooth);break;
            case 1: this.setImageResource(R.drawable.knob_steps);break;
            case 2: this.setImageResource(R.drawable.knob_1_mark);break;
            case 3: this.setImageResource(R.drawable.knob_2_marks);break;
            case 4: this.setImageResource(R.drawable.knob_round);break;
            case 5: this.setImageResource(R.drawable.knob_up);break;
            case 6: this.setImageResource(R.drawable.knob_peppy);break;
            case 7: this.setImageResource(R.drawable.knob_pointer);break;
        }
        updateMatrix();
    }

    public void setListener(KnobListener listener_){
        this.listener = listener_;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth and getHeight hold the size from the previous layout, so on the first measure
        // both are 0 and the square rule is skipped.
        int w = getWidth(), h = getHeight();
        // Forces a square knob using the shorter side, for example 120 by 80 becomes 80 by 80.
        if (w > 0 && h > 0) {
            if (w > h) {
                setMeasuredDimension(h, h);
            }
            else {
                setMeasuredDimension(w, w);
            }
        }
        updateMatrix();
    }

    /**
     * Stores one more than asked, so setPositionCount(10) makes positions 0 to 10 valid.
     */
    public void setPositionCount(int positionCount_) {
        positionCount = positionCount_+1;
    }

    /**
     * Returns false and keeps the current angle when the position is not below positionCount;
     * touched is set either way.
     */
    public boolean setPosition(int position_) {
        touched = true;
        if (position_ < positionCount) {
            position = position_;

            // The last step is pinned to the arc end. With the defaults, position 9 gives 420 - 90
            // = 330 rather than the 300 the formula below would give. Position 5 gives 5 * 300 /
            // 10 + 120 - 90 = 180.
            if (position == positionCount - 1) { rotation = (arcEnd - startAngle); }
            else { rotation = (float)(position * (arcEnd - arcStart) / positionCount + arcStart - startAngle); }
            updateMatrix();
            return true;
        }
        else
            return false;
    }

    int positionCount;
    private int position;
    private KnobListener listener;
    private int index;
    private float rotation;
    private float startAngle;
    private float arcStart;
    private float arcEnd;
    private Bitmap bitmap;
}
