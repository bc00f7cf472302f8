/*
 * Lays out one octave as twelve keys inside a single ViewGroup. The constructor builds a
 * PianoScaleKey for each chromatic index, all sharing one PianoOctave, and adds the white keys
 * before the black ones. onLayout splits the width into seven white keys and sets the five shorter
 * black keys between them at computed offsets. isBlackKey is the test that separates the two kinds
 * of key in every loop here.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;

import java.util.Arrays;

//////////////////////////////////////////////////////////////////////
// this view shows a single octave keypad (chromatic scale)
public class PianoScale extends ViewGroup {
    /**
     * Points to the most recently constructed scale, since each new PianoScale overwrites it.
     */
    public static PianoScale instance;
    protected final PianoScaleKey[] keys;
    protected final Context context;
    PianoScaleKey selectedKey;
    protected final Bitmap[] upBitmaps;
    protected final Bitmap[] downBitmaps;

    protected int height;
    protected float keyWidth, blackKeyWidth; // computed in onLayout
    PianoOctave keyCache; // key bitmaps shared by the keys of this scale
    protected final double[] keyLefts;    // left coordinates of the keys
    protected final double[] keyRights;
    protected final int[] keyNumbers;
    int[] pressCounts;   // per-key counters, cleared on creation

    public PianoScale(Context mycontext){
        super(mycontext);
        setFocusable(true);
        instance = this;
        context = mycontext;
        context.getResources();
        new Rect(0,0,0,height); //x0, y0, x1, y1
        upBitmaps = new Bitmap[12];
        downBitmaps = new Bitmap[12];
        keyLefts = new double[12];
        keyRights = new double[12];
        keyNumbers = new int[12];
        pressCounts = new int[12];
        Arrays.fill(pressCounts, 0);
        // Each PianoScaleKey gets a number from 1 to 12, so index 0 (C) is key 1 and index 11 (B)
        // is key 12.
        keyNumbers[0] = 1; keyNumbers[1] = 2; keyNumbers[2] = 3;
        keyNumbers[3] = 4; keyNumbers[4] = 5; keyNumbers[5] = 6;
        keyNumbers[6] = 7; keyNumbers[7] = 8; keyNumbers[8] = 9;
        keyNumbers[9] = 10; keyNumbers[10] = 11; keyNumbers[11] = 12;
        for(int ii = 0; ii <12; ii++){
            if(isBlackKey(ii)){
                upBitmaps[ii] = upBitmaps[1];
                downBitmaps[ii] = downBitmaps[1];
            }
        }
        keys = new PianoScaleKey[12];
        keyCache = new PianoOctave(context, 0);
        for(int i = 0; i < 12; i++){
            keys[i] = new PianoScaleKey(keyCache, keyNumbers[i], mycontext);
            if(!isBlackKey(i))
                addView(keys[i]);
        }
        // black keys are added last so they lie above the white keys
        for(int i = 0; i < 12; i++){
            // ViewGroup also offers touches to later children first, so a black key gets a touch
            // before the white key lying under it.
            if(isBlackKey(i))
                addView(keys[i]);
        }
        keys[1].getLeft();
        keys[1].getRight();
        keys[3].getLeft();
        keys[3].getRight();
        keys[6].getLeft();
        keys[6].getRight();
        keys[8].getLeft();
        keys[8].getRight();
        keys[10].getLeft();
        keys[10].getRight();
        new Paint();
    }

    @Override
    protected void onLayout(boolean change, int left, int top, int right, int bottom) {
        int whiteKeyCount = 7; // one octave
        // The integer division leaves any remainder unused at the right edge, e.g. a width of 703
        // gives keyWidth 100 and 3 spare pixels.
        keyWidth = (right - left)/whiteKeyCount;
        int height = bottom - top;
        blackKeyWidth = 2.0f * keyWidth / 3.0f;
        // The three white keys C to E hold two black keys separated by three equal gaps. The four
        // white keys F to B hold three black keys separated by four equal gaps (gap12).
        double gap6 = (keyWidth * 3.0f - 2.0f * blackKeyWidth) / 3.0f;
        double gap12 = (keyWidth * 4.0f - 3.0f * blackKeyWidth) / 4.0f;
        int white_position = 0;
        for(int i = 0; i < 12; i++){
            if(isBlackKey(i)){
                double left0 = white_position * keyWidth;
                keyLefts[i] = left0;
                keyRights[i] = left0 + keyWidth;
                white_position++;
            }
        }
        // These assignments replace the earlier loop's values for every black index. For width
        // 700: keyWidth is 100, blackKeyWidth 66.67, gap6 55.56 and gap12 50. That gives lefts
        // 55.56, 177.78, 350, 466.67 and 583.33, with 50 px between each black key of the F to B
        // group.
        keyLefts[1] = gap6;
        keyLefts[3] = 3 * keyWidth - gap6 - blackKeyWidth;
        keyLefts[6] = 3 * keyWidth + gap12;
        keyLefts[8] = 2.0 * gap12 + 3 * keyWidth + blackKeyWidth;
        keyLefts[10] = 7 * keyWidth - gap12 - blackKeyWidth;
        keyRights[1] = keyLefts[1] + blackKeyWidth;
        keyRights[3] = keyLefts[3] + blackKeyWidth;
        keyRights[6] = keyLefts[6] + blackKeyWidth;
        keyRights[8] = keyLefts[8] + blackKeyWidth;
        keyRights[10] = keyLefts[10] + blackKeyWidth;
        int left1 = 0;
        int top1 = 0;
        int dummy_width = 0; // extra width added to the black keys
        for(int i = 0; i < 12; i++){
            if(!isBlackKey(i)){
                // white indices 0, 2, 4, 5, 7, 9 and 11 take slots 0 to 6 in turn, each spanning
                // [left1 - keyWidth, left1].
                left1 = left1 + (int) keyWidth;
                keys[i].layout(left1 - (int) keyWidth, top1, left1, top1 + height);
            }
            else {
                double white_key_bottom = height; //the same height as white keys
                // Black keys reach 353/512 of the full height, e.g. 353 px when the view is 512 px
                // tall.
                white_key_bottom = white_key_bottom * 353 / 512; //less height than 512 as in original image
                keys[i].layout((int) keyLefts[i], top1,(int) (keyLefts[i] + blackKeyWidth + dummy_width),
                        (int) (white_key_bottom));
            }
        }
        this.height = bottom - top;  // current layout height
    }

    @Override
    public void setVisibility(int v){
        // The children are set first so that the keys and the group end up with the same
        // visibility.
        for(int i = 0; i < 12; i++){
            keys[i].setVisibility(v);
        }
        super.setVisibility(v);
    }

    boolean isBlackKey(int keyNum){
        // Any value outside the seven white indices counts as black, including numbers outside 0
        // to 11.
        return !(keyNum == 0 || keyNum == 2 || keyNum == 4 || keyNum == 5 || keyNum == 7 || keyNum == 9 || keyNum == 11);
    }
}//end of PianoScale class
////////////////////////////////////////////////////////////////////////////////////////////
