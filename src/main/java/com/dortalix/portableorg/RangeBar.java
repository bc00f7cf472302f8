/*
 * Draws a single horizontal strip of cellCount groups of seven key images, highlighting the cells
 * whose running index lies in the inclusive range rangeFrom to rangeTo. placeBar sizes and centers
 * the strip inside the given box and records the center and vertical edges. setCellCount then
 * reuses those values to re-center the strip when the group count changes.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class RangeBar extends View {
    private final Rect srcRect, dstRect;
    private final Paint paint;
    private int cellWidth = 16;
    private int cellHeight = 64;
    private int rangeFrom = 21;
    private int rangeTo = 35;
    private final Bitmap[] activeBitmaps, inactiveBitmaps;
    private final Context context;
    private final Resources resources;
    private int cellCount = 7;
    private int totalWidth;
    private int centerX, leftEdge, rightEdge;
    private int topEdge, bottomEdge;
    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.resources =context.getResources();
        setBackgroundColor(Color.argb(0xc0, 0,0, 0));
        // Placeholder size; onDraw resets both rectangles on every draw.
        srcRect = new Rect(0, 0, 72, 512);
        dstRect = new Rect(0, 0, cellWidth, cellHeight);
        paint = new Paint();
        activeBitmaps =   new Bitmap[8];
        inactiveBitmaps = new Bitmap[8];
        activeBitmaps[0]   = KeyBitmaps.getWhiteBitmap(0);
        inactiveBitmaps[0] = KeyBitmaps.getBlackBitmap(0);
        activeBitmaps[1] = KeyBitmaps.getWhiteBitmap(1);
        inactiveBitmaps[1] = KeyBitmaps.getBlackBitmap(1);
        activeBitmaps[2] = KeyBitmaps.getWhiteBitmap(2);
        inactiveBitmaps[2] = KeyBitmaps.getBlackBitmap(2);
        activeBitmaps[3] = KeyBitmaps.getWhiteBitmap(3);
        inactiveBitmaps[3] = KeyBitmaps.getBlackBitmap(3);
        activeBitmaps[4] = KeyBitmaps.getWhiteBitmap(4);
        inactiveBitmaps[4] = KeyBitmaps.getBlackBitmap(4);
        activeBitmaps[5] = KeyBitmaps.getWhiteBitmap(5);
        inactiveBitmaps[5] = KeyBitmaps.getBlackBitmap(5);
        activeBitmaps[6] = KeyBitmaps.getWhiteBitmap(6);
        inactiveBitmaps[6] = KeyBitmaps.getBlackBitmap(6);
        activeBitmaps[7] = KeyBitmaps.getWhiteBitmap(7);
        inactiveBitmaps[7] = KeyBitmaps.getBlackBitmap(7);
    }

    /**
     * from and to are inclusive cell indexes counted from the left across all groups.
     */
    public void setRange(int from, int to){
        rangeFrom = from;
        rangeTo = to;
        invalidate();
    }

    void placeBar(int left, int top, int right, int bottom, int height){
        int avg;
        avg = (left + right) / 2;
        centerX = avg;
        // Leaves room for four cell heights plus 10 pixels, then divides by 50. A 1100-wide box
        // with height 20 gives totalWidth 1010 and cellWidth 20, and with 7 groups the edges fall
        // at 60 and 1040 around center 550.
        totalWidth = right - left - height * 4 - 10;
        cellWidth = totalWidth / 50;
        leftEdge = centerX - cellCount * 7 * cellWidth / 2;
        rightEdge = centerX + cellCount * 7 * cellWidth / 2;
        cellHeight = height;
        topEdge = bottom - height;
        bottomEdge = bottom;
        layout(leftEdge, topEdge, rightEdge, bottom);
    }

    /**
     * Depends on placeBar having run first, since centerX, cellWidth and the vertical edges come
     * from it; otherwise they are still 0 or the field defaults.
     */
    public void setCellCount(int cellCount) {
        this.cellCount = cellCount;
        totalWidth = cellCount * 7 * cellWidth;
        leftEdge = centerX - (totalWidth / 2);
        rightEdge = centerX + (totalWidth / 2);
        layout(leftEdge, topEdge, rightEdge, bottomEdge);
        invalidate();
    }

    @Override
    public void onDraw(Canvas g){
        int w = activeBitmaps[0].getWidth();
        int h = activeBitmaps[0].getHeight();
        int index = 0;
        // Every cell uses the first bitmap's size as its source rectangle, so all bitmaps are
        // expected to share that size.
        srcRect.set(0, 0, w, h);
        dstRect.set(0, 0, cellWidth, cellHeight);

        for (int row = 0; row < cellCount; row++) {
            for (int col = 0; col < 7; col++) {
                // dstRect only moves right, so later rows continue the same strip. With the
                // defaults 21–35 and 7 groups, cells 21 through 35 of 49 draw fully opaque and the
                // rest at alpha 122.
                if (index < rangeFrom || index > rangeTo){
                    paint.setAlpha(122);
                    g.drawBitmap(inactiveBitmaps[col], srcRect, dstRect, paint);
                }
                else{
                    paint.setAlpha(255);
                    g.drawBitmap(activeBitmaps[col], srcRect, dstRect, paint);
                }
                dstRect.offset(cellWidth, 0);
                index++;
            }
        }
    }
}
