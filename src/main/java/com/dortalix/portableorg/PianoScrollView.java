/*
 * Draws a keyboard overview of octaveCount octaves, each made of seven bitmap tiles placed side by
 * side. Tiles whose running index falls in [rangeStart, rangeEnd] are drawn at full opacity, and
 * the rest at about half opacity from the inactive set. Eight active/inactive bitmap pairs are
 * fetched once from KeyImageCache, and tiles 0–6 are drawn. setBounds sizes the tiles from a
 * parent rectangle and centres the view horizontally. setOctaveCount re-centres the view at its
 * new width using centerX, top and bottom from setBounds, so setBounds must run first.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class PianoScrollView extends View
{
    private final Rect srcRect;
    private final Context context;
    private final Rect dstRect;
    private final Paint paint;
    private final Bitmap[] activeBitmaps;
    private final Bitmap[] inactiveBitmaps;
    private int keyWidth = 16;
    private int keyHeight = 64;
    private int rangeStart = 21;
    private int rangeEnd = 35;
    private int octaveCount = 7;
    private int centerX;
    private int top;
    private int bottom;

    public PianoScrollView(Context context_, AttributeSet attrs)
    {
        super(context_, attrs);
        this.context = context_;
        context_.getResources();

        setBackgroundColor(Color.argb(192,0,0,0));

        srcRect = new Rect(0, 0, 72, 512);
        dstRect = new Rect(0, 0, keyWidth, keyHeight);

        paint = new Paint();

        activeBitmaps = new Bitmap[8];
        inactiveBitmaps = new Bitmap[8];
        activeBitmaps[0] = KeyImageCache.activeBitmap(0);
        inactiveBitmaps[0] = KeyImageCache.inactiveBitmap(0);
        activeBitmaps[1] = KeyImageCache.activeBitmap(1);
        inactiveBitmaps[1] = KeyImageCache.inactiveBitmap(1);
        activeBitmaps[2] = KeyImageCache.activeBitmap(2);
        inactiveBitmaps[2] = KeyImageCache.inactiveBitmap(2);
        activeBitmaps[3] = KeyImageCache.activeBitmap(3);
        inactiveBitmaps[3] = KeyImageCache.inactiveBitmap(3);
        activeBitmaps[4] = KeyImageCache.activeBitmap(4);
        inactiveBitmaps[4] = KeyImageCache.inactiveBitmap(4);
        activeBitmaps[5] = KeyImageCache.activeBitmap(5);
        inactiveBitmaps[5] = KeyImageCache.inactiveBitmap(5);
        activeBitmaps[6] = KeyImageCache.activeBitmap(6);
        inactiveBitmaps[6] = KeyImageCache.inactiveBitmap(6);
        activeBitmaps[7] = KeyImageCache.activeBitmap(7);
        inactiveBitmaps[7] = KeyImageCache.inactiveBitmap(7);
    }

    public void setRange(int first, int last)
    {
        rangeStart = first;
        rangeEnd = last;
        invalidate();
    }

    // t is the bottom edge of the view, b its height
    void setBounds(int l, int r, int t, int b)
    {
        centerX = (l + r) / 2;
        // For example, l=0, r=1210, b=50 gives (1210 − 200 − 10) / 50 = 20 px per tile.
        keyWidth = (r - l - b * 4 - 10) / 50;
        keyHeight = b;
        // This is half the strip width: 7 octaves of 7 tiles at 20 px span 980 px, so width is 490
        // and the view spans centerX ± 490.
        int width = octaveCount * 7 * keyWidth/ 2;
        top = t - keyHeight;
        bottom = t;
        layout(centerX -width, top, centerX + width, bottom);

    }

    public void setOctaveCount(int octaveCount_)
    {
        octaveCount = octaveCount_;
        int width = octaveCount * 7 * keyWidth/ 2;
        layout(centerX -width, top, centerX + width, bottom);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The source rectangle comes from bitmap 0 on every draw, so all tiles are scaled as if
        // they shared its size; dstRect restarts at the left edge.
        srcRect.set(0, 0, activeBitmaps[0].getWidth(), activeBitmaps[0].getHeight());
        dstRect.set(0, 0, keyWidth, keyHeight);

        int i = 0;
        for (int o = 0; o < octaveCount; o++)
            for (int e = 0; e < 7; e++, i++)
            {
                // i counts tiles across all octaves, so the defaults 21..35 light the whole fourth
                // and fifth octaves plus the first tile of the sixth.
                if (i >= rangeStart && i <=rangeEnd)
                {
                    paint.setAlpha(255);
                    canvas.drawBitmap(activeBitmaps[e], srcRect, dstRect, paint);
                } else
                {
                    paint.setAlpha(122);
                    canvas.drawBitmap(inactiveBitmaps[e], srcRect, dstRect, paint);
                }

                // Tiles are placed edge to edge with no gap, moving one key width to the right
                // each time.
                dstRect.offset(keyWidth, 0);
            }
    }
}
