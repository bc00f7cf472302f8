/*
 * Lays out one octave of twelve TouchKeys sharing a PianoOctave at octave 0, with white keys in
 * seven equal columns across the width and black keys narrower and shorter between them. The
 * constructor creates the keys, adds white ones before black ones so black keys draw on top, and
 * links white keys to the adjacent black keys. It also tracks one selected key: TouchKey.refresh
 * calls selectKey for an active key, which deactivates every other key and passes the selected
 * key's count to ScaleSetView. The static instance points to the most recently built view, which
 * TouchKey relies on.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;

public class PianoView2 extends ViewGroup{
    protected final Context context;
    protected final Resources resources;
    protected final Paint paint;
    protected final Bitmap[] upBitmaps;
    protected final Bitmap[] downBitmaps;
    protected final Rect bounds;
    protected int keyWidth, keyHeight;
    protected float keyStep;
    protected float blackKeyWidth;
    protected final double keyLeft[], keyRight[];
    protected final Note[] notes;
    protected int layoutOffset;
    protected final int touchRadius;
    protected final TouchKey[] keys;
    int[] pressureLevels;
    PianoOctave bank;
    TouchKey selectedKey;
    protected int[] whiteKeyOffsets;
    static public PianoView2 instance;
    Action listener;


    public PianoView2(Context context) {
        super(context);
        setFocusable(true);
        instance = this;
        this.context = context;
        resources = context.getResources();
        bounds = new Rect(0, 0, keyWidth, keyHeight);
        upBitmaps = new Bitmap[12];
        downBitmaps= new Bitmap[12];

        keyLeft = new double[12];
        keyRight = new double[12];
        notes = new Note[12];
        touchRadius = 40;
        pressureLevels = new int[12];

        for (int i = 0; i < 12; ++i) {
            pressureLevels[i] = 0;
        }
        notes[0] = Note.NOTE_C;
        notes[1] = Note.NOTE_Cd;
        notes[2] = Note.NOTE_D;
        notes[3] = Note.NOTE_Dd;
        notes[4] = Note.NOTE_E;
        notes[5] = Note.NOTE_F;
        notes[6] = Note.NOTE_Fd;
        notes[7] = Note.NOTE_G;
        notes[8] = Note.NOTE_Gd;
        notes[9] = Note.NOTE_A;
        notes[10] = Note.NOTE_Ad;
        notes[11] = Note.NOTE_B;
        whiteKeyOffsets = new int[7];
        whiteKeyOffsets[0] = 0;
        whiteKeyOffsets[1] = 2;
        whiteKeyOffsets[2] = 4;
        whiteKeyOffsets[3] = 5;
        whiteKeyOffsets[4] = 7;
        whiteKeyOffsets[5] = 9;
        whiteKeyOffsets[6] = 11;


        for (int i = 0; i < 12; ++i) {

            if (isBlackKey(i)){
                upBitmaps[i] = upBitmaps[1];
                downBitmaps[i] = downBitmaps[1];
            }
        }

        keys = new TouchKey[12];
        bank = new PianoOctave(context, 0);
        for (int i = 0; i < 12; ++i) {
            keys[i] = new TouchKey(bank, notes[i], context);
            if (!isBlackKey(i))
                addView(keys[i]);
        }
        for (int i = 0; i < 12; ++i) {
            if (isBlackKey(i))
                addView(keys[i]);
        }

        // Each white key touching a black key gets that key as a neighbor: C, E, F and B get one,
        // while D, G and A get two.
        keys[0].setLeftNeighbor(keys[1]);
        keys[2].setRightNeighbor(keys[1]);
        keys[2].setLeftNeighbor(keys[3]);
        keys[4].setRightNeighbor(keys[3]);
        keys[5].setLeftNeighbor(keys[6]);
        keys[7].setRightNeighbor(keys[6]);
        keys[7].setLeftNeighbor(keys[8]);
        keys[9].setRightNeighbor(keys[8]);
        keys[9].setLeftNeighbor(keys[10]);
        keys[11].setRightNeighbor(keys[10]);

        paint = new Paint();
    }

    /**
     * index is the semitone 0–11 in notes order, and the result is the value the TouchKey shows as
     * "n/9".
     */
    public int getKeyCount(int index){
        return keys[index].getCount();
    }

    /**
     * White keys are semitones 0, 2, 4, 5, 7, 9 and 11; every other index, including ones outside
     * 0–11, counts as black.
     */
    boolean isBlackKey(int index){
        return (index != 0 && index != 2 && index!= 4 && index != 5 && index != 7 && index != 9 && index != 11);
    }

    public void resetKeys(){
        for (int i = 0; i < keys.length; i++){
            keys[i].reset();
        }
    }

    /**
     * Does nothing until a key has been selected through selectKey.
     */
    public void setSelectedValue(int value){
        if (selectedKey != null) selectedKey.setCount(value);
    }

    public void setKeyValue(int key, int value){
        keys[key].setCount(value);
    }

    public void setListener(Action listener){
        this.listener = listener;
        for (int i = 0; i < 12; i++){
            keys[i].setListener(listener);
        }
    }

    /**
     * key must be non-null because its count is read afterwards. Calling setActive(false) on the
     * others runs their refresh, which does not call back here because they are no longer active,
     * so the recursion stops after one level.
     */
    public void selectKey(TouchKey key){
        selectedKey = key;
        for (int i = 0; i < 12; i++){
            if (selectedKey != keys[i]) keys[i].setActive(false);
        }
        ScaleSetView.instance.setOffset(selectedKey.getCount());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!changed) return;
        // have to repack the keys according to available width
        keyStep = (right - left) / 7;
        int height = bottom - top;
        layoutOffset = 0;
        // Integer division happens before the float assignment, so width 700 gives keyStep 100 and
        // blackKeyWidth about 66.67.
        blackKeyWidth = keyStep * 2 / 3;
        // The two sharps over C–E split the leftover width of three white keys into three equal
        // gaps, and the three sharps over F–B split four keys into four gaps. Width 700 gives gaps
        // of about 55.56 and 50, so C# starts at 55.56, D# at 177.78, F# at 350, G# at 466.67 and
        // A# at 583.33.
        float totalWhiteLeftPadding = (3 * keyStep - 2 * blackKeyWidth);
        double leftSharpKeyPadding = totalWhiteLeftPadding / 3;
        float totalWhiteRightPadding = (keyStep * 4 - 3 * blackKeyWidth);
        double rightSharpKeyPadding = totalWhiteRightPadding / 4;
        int i = 0, whiteKeyIndex = 0;
        for (i = 0; i < 12; ++i) {
            if (!isBlackKey(i)) {
                keyLeft[i] = layoutOffset + whiteKeyIndex * keyStep;
                keyRight[i] = keyLeft[i] + keyStep;
                whiteKeyIndex++;
            }
        }

        keyLeft[1] = layoutOffset + leftSharpKeyPadding;
        keyLeft[3] = layoutOffset + (3 * keyStep) - leftSharpKeyPadding - blackKeyWidth;
        keyLeft[6] = layoutOffset + (3 * keyStep) + rightSharpKeyPadding;
        keyLeft[8] = layoutOffset + (3 * keyStep) + 2 * rightSharpKeyPadding + blackKeyWidth;
        keyLeft[10] = layoutOffset + (7 * keyStep) - rightSharpKeyPadding - blackKeyWidth;

        keyRight[1] = keyLeft[1] + blackKeyWidth;
        keyRight[3] = keyLeft[3] + blackKeyWidth;
        keyRight[6] = keyLeft[6] + blackKeyWidth;
        keyRight[8] = keyLeft[8] + blackKeyWidth;
        keyRight[10] = keyLeft[10] + blackKeyWidth;

        int prev = 0;

        // White keys are laid end to end from a running edge, so their layout does not use
        // keyLeft; black keys use keyLeft and are cut to 353/512 of the height, e.g. 275 for a
        // 400-pixel view.
        for (i = 0; i < 12; ++i) {
            if (!isBlackKey(i)){
                prev = (int)keyStep + prev;
                keys[i].layout(prev -(int)keyStep, 0, prev , height);
            }
            else{
                int labelHeight = (int) (353.0 * height / 512.0);
                keys[i].layout((int)(keyLeft[i]), 0,
                        (int)(keyLeft[i] + blackKeyWidth + 0), labelHeight);
            }
        }
        keyHeight = height;

    }

    @Override
    public void setVisibility(int visibility){
        // Visibility is pushed to each key before the group itself changes.
        for (int i = 0; i < 12; i++){
            keys[i].setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }

}
