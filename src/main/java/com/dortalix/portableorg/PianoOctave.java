package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * One octave of the keyboard: its number, the key face bitmaps, the keys' left edges measured
 * from the start of the piano, and touch routing to its twelve keys.
 */
public class PianoOctave {
    final Context context;
    final int octave;
    final double[] keyLefts = new double[12];
    private final KeyBitmaps bitmaps;
    private final PianoKey[] keys = new PianoKey[12];
    private int keyWidth;

    public PianoOctave(Context context, int octaveIndex) {
        this.context = context;
        octave = octaveIndex;
        if (KeyBitmaps.instance == null)
            new KeyBitmaps(context.getApplicationContext());
        bitmaps = KeyBitmaps.instance;
    }

    Bitmap getKeyBitmap(int noteIndex) {
        return bitmaps.whiteBitmapsByKey[noteIndex];
    }

    Bitmap getPressedKeyBitmap(int noteIndex) {
        return bitmaps.blackBitmapsByKey[noteIndex];
    }

    static boolean isBlackKey(int noteIndex) {
        return noteIndex == 1 || noteIndex == 3 || noteIndex == 6 || noteIndex == 8 || noteIndex == 10;
    }

    /**
     * Builds the twelve keys (numbered 1 to 12 from C) and adds them to the view, the naturals
     * first so the sharps draw above them.
     */
    void addKeysTo(PianoView view) {
        for (int i = 0; i < 12; i++)
            keys[i] = new PianoKey(this, i + 1, context, true);
        for (int i = 0; i < 12; i++)
            if (!isBlackKey(i)) view.addKey(keys[i]);
        for (int i = 0; i < 12; i++)
            if (isBlackKey(i)) view.addKey(keys[i]);
    }

    int getKeyWidth() {
        return keyWidth;
    }

    int getTotalWidth() {
        return PianoView.WHITE_KEY_COUNT * keyWidth;
    }

    /**
     * Places the keys for a white-key width: sharps are two thirds as wide and spread evenly over
     * C..E and F..B, as in PianoScale.
     */
    void setSize(int keyWidth) {
        this.keyWidth = keyWidth;
        double start = octave * PianoView.WHITE_KEY_COUNT * keyWidth;
        double blackKeyWidth = 2.0 * keyWidth / 3.0;
        double gap6 = (keyWidth * 3.0 - 2.0 * blackKeyWidth) / 3.0;
        double gap12 = (keyWidth * 4.0 - 3.0 * blackKeyWidth) / 4.0;
        int whitePosition = 0;
        for (int i = 0; i < 12; i++) {
            if (!isBlackKey(i))
                keyLefts[i] = start + keyWidth * whitePosition++;
        }
        keyLefts[1] = start + gap6;
        keyLefts[3] = start + 3 * keyWidth - gap6 - blackKeyWidth;
        keyLefts[6] = start + 3 * keyWidth + gap12;
        keyLefts[8] = start + 3 * keyWidth + 2 * gap12 + blackKeyWidth;
        keyLefts[10] = start + 7 * keyWidth - gap12 - blackKeyWidth;
        for (int i = 0; i < 12; i++)
            keys[i].setKeyWidth(isBlackKey(i) ? (int) blackKeyWidth : keyWidth);
    }

    void layoutKeys(int l, int t, int r, int b) {
        for (PianoKey key : keys)
            key.computeLayout(t, b);
    }

    /**
     * A new instrument stops the notes still held on this octave.
     */
    void setLayerAll(int instrument) {
        releaseAll();
    }

    void handleTouches(Point[] touches, float pressure) {
        for (PianoKey key : keys)
            key.isTouched(touches, pressure);
    }

    void releaseAll() {
        for (PianoKey key : keys)
            key.stop();
    }
}
