package com.dortalix.portableorg;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the knob to the touched angle. The knob's arc runs from 120 to 420 degrees, so angles
 * below 90 are counted past 360, as in RotaryKnob.
 */
public class KnobTouchListener implements View.OnTouchListener {
    private final Knob knob;

    public KnobTouchListener(Knob knob) {
        this.knob = knob;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float angle = Knob.angleFromTouch(knob, event.getX(0), event.getY(0));
            if (angle < 90)
                angle += 360;
            if (angle >= 120 && angle <= 420)
                knob.setPosition((int) ((angle - 120) * (knob.positionCount - 1) / 300));
        }
        return true;
    }
}
