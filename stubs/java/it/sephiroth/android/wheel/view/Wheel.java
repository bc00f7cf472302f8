// Stand-in for the wheel widget library's Wheel view (it.sephiroth.android.wheel, not served here):
// the on-screen pitch wheel. It keeps a position between -1 and +1, draws its ridges shifted by
// that position and shows the value in the TextView it was given.
package it.sephiroth.android.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class Wheel extends View {
    private static final int RIDGE_SPACING_DP = 8;

    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ridgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF body = new RectF();
    private TextView textView;
    /** Position from -1 (bottom) to +1 (top); 0 is the centre. */
    private float value;

    public Wheel(Context context) {
        this(context, null);
    }

    public Wheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Wheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bodyPaint.setColor(Color.DKGRAY);
        ridgePaint.setColor(Color.GRAY);
        ridgePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
        showValue();
    }

    /** Moves the wheel to a value from -1 to +1 (values outside are clamped). */
    public void setMidiValue(float midiValue) {
        value = Math.max(-1f, Math.min(1f, midiValue));
        showValue();
    }

    /** Moves the wheel to the given offset in pixels from its centre, upwards positive. */
    public void trackMotionScroll(int offset) {
        int range = getTravel();
        setMidiValue(range > 0 ? (float) offset / range : 0f);
    }

    private int getTravel() {
        return getHeight() / 2;
    }

    private void showValue() {
        // MIDI input arrives off the UI thread; views change only on it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(this::showValue);
            return;
        }
        if (textView != null)
            textView.setText(String.format(Locale.US, "%+.2f", value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        float radius = w / 4f;
        body.set(0, 0, w, h);
        canvas.drawRoundRect(body, radius, radius, bodyPaint);
        float spacing = RIDGE_SPACING_DP * getResources().getDisplayMetrics().density;
        float centre = h / 2f;
        float shift = (value * getTravel()) % spacing;
        for (float y = centre - shift - spacing * (int) (centre / spacing); y < h; y += spacing) {
            if (y >= 0)
                canvas.drawLine(w * 0.15f, y, w * 0.85f, y, ridgePaint);
        }
        float mark = centre - value * getTravel();
        canvas.drawLine(0, mark, w, mark, markPaint);
    }
}
