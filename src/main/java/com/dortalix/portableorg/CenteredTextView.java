/*
 * Wraps one TextView in a FrameLayout and centres its text both by gravity and by text alignment.
 * At construction it sets a rounded border background, a text size of 12 and white text. The
 * public setters forward to the inner TextView. On every layout pass the child is first resized to
 * the frame's current width and height.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CenteredTextView extends FrameLayout {
    private TextView textView;

    public CenteredTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Copies the frame's current width and height into the child's params; these are only known
     * once the frame has been laid out, which is why it runs from onLayout.
     */
    private void matchSize(){
        FrameLayout.LayoutParams lp = (LayoutParams)this.textView.getLayoutParams();
        lp.width = getWidth();
        lp.height = getHeight();
        textView.setLayoutParams(lp);
    }

    private void init(Context context) {
        textView = new TextView(context);

        textView.setGravity(Gravity.CENTER);
        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(lp);
        addView(textView);

        setBackgroundResource( R.drawable.white_gray_border_rounded_selector );

        setTextSize(12);
        setTextColor(Color.WHITE);
    }

    public void setText(CharSequence sequence) {
        textView.setText(sequence);
    }

    public void setTextColor(int color){
        textView.setTextColor(color);
    }

    public void setTextSize(float textSize){
        textView.setTextSize(textSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The resize comes before super.onLayout so that the frame positions the child at its new
        // size in the same pass.
        matchSize();
        super.onLayout(changed, l, t, r, b);
    }
}
