/*
 * Extends the piano key with a translucent highlight overlay and a count label shown as "n/9", and
 * on each press toggles the count between 0 and 2. setCount pushes each new count to PitchPlayer
 * as the gain for the key's semitone and then notifies the listener. Pressing also makes the key
 * active, which through refresh makes it PianoView2's selected key.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class TouchKey extends PianoKey2 {
    boolean active = false;
    boolean hasSelection = false;
    int count = 0;
    View  highlight;
    TextView countLabel;
    int highlightColor;
    int activeColor;
    int idleColor;
    Action listener;

    public TouchKey(PianoOctave bank, Note note, Context context) {
        super(bank, note, context, false);
        highlight = new View(context);
        countLabel = new TextView(context);
        // Translucent red marks a nonzero count, translucent yellow marks the active key, and idle
        // is fully transparent.
        highlightColor = Color.argb(0x7f, 0xff, 0, 0);
        activeColor = Color.argb(0x7f, 0xff, 0xff, 0);
        idleColor = Color.argb(0, 0, 0, 0);
        highlight = new View(context);
        highlight.setVisibility(View.GONE);
        countLabel.setVisibility(View.GONE);
        addView(highlight);
        addView(countLabel);
        countLabel.setTextSize(12);
        countLabel.setTextColor(0xff000000);
        countLabel.setText("2/9");
        countLabel.setGravity(Gravity.CENTER);
        if (sharp) countLabel.setTextColor(Color.WHITE);
        else countLabel.setTextColor(Color.BLACK);

    }

    public int getCount() {
        return count;
    }

    public void reset(){
        count = 0;
        active = false;
        refresh();
        if (listener != null) {
            listener.perform();
        }
    }

    public void setCount(int count){
        // The count is written to the engine as the semitone gain of noteIndex before the label and listener
        // update, so listeners see the new value.
        PitchPlayer.instance.setSemitoneGain(noteIndex, count);
        countLabel.setText(String.valueOf(count) + "/9");
        hasSelection = (count != 0);
        this.count = count;
        refresh();
        if (listener != null) listener.perform();
    }

    public void setListener(Action listener){
        this.listener = listener;

    }

    public void setActive(boolean on){
        active = on;
        refresh();
    }

    /**
     * An active key shows its label even with count 0 and becomes PianoView2's selected key, which
     * deactivates all the others.
     */
    void refresh(){
        if (count != 0){
            highlight.setBackgroundColor(highlightColor);
            highlight.setVisibility(View.VISIBLE);
            countLabel.setVisibility(View.VISIBLE);
        }else{
            highlight.setBackgroundColor(highlightColor);
            highlight.setVisibility(View.GONE);
            countLabel.setVisibility(View.GONE);
        }
        if (active) {
            PianoView2.instance.selectKey(this);
            countLabel.setBackgroundColor(activeColor);
            countLabel.setVisibility(View.VISIBLE);
        }
        else countLabel.setBackgroundColor(idleColor);
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The base layout runs first, so the images and the label are placed before this override
        // can return early.
        super.onLayout(changed, left, top, right, bottom);
        if (!changed) return;
        int w, h;
        h = bottom - top;
        w = right - left;
        highlight.layout(0, 0, w, h);
        // Sharp keys keep the bottom 40% for the count and white keys the bottom 30%: a 275-pixel
        // sharp key gets rows 165 to 275.
        if (sharp)
            countLabel.layout(0, h * 6 / 10, w, h);
        else
            countLabel.layout(0, h * 7 / 10, w, h);


    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent e) {
        // Only the primary ACTION_DOWN changes state, but the key returns true for every event so
        // it receives the rest of the gesture. active is set before setCount, so the refresh
        // inside setCount already selects this key.
        if (e.getAction() == MotionEvent.ACTION_DOWN){
            active = true;
            if (count == 0) setCount(2);

            else if (count != 0) setCount(0);
            refresh();
        }
        invalidate();
        return true;
    }


}
