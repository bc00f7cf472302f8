/*
 * Builds one piano key as a view group. The constructor maps the Note value to a semitone index
 * 0–11, a solfège label, a letter name and a sharp flag, then derives the key's sample and MIDI
 * index from the owning PianoOctave's octave. The key stacks a pressed image and an unpressed
 * image, plus a text label for labelled white keys; of the two images only the unpressed one
 * starts visible. A SoundPlayer is created per key for its index. onLayout stretches both images
 * over the whole key and places the label near the bottom, while the neighbor setters record
 * adjacent keys for callers.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

public class PianoKey2 extends ViewGroup {
    /**
     * Shared by every key and loaded from preferences only while it is still 0, so a stored 0
     * makes each new key read the preference again.
     */
    public static float maxPressure;
    public static SharedPreferences prefs;
    public static String prefKeyMaxPressure = "PREF_MAX_PRESSURE";

    protected Paint paint, outlinePaint;

    TextView labelView;

    protected Context context;
    protected Resources resources;
    protected PianoKey2 rightNeighbor, leftNeighbor;
    protected PianoOctave bank;
    protected Note note;
    protected PianoKey2 self;
    protected SoundPlayer sampler = null;

    protected Bitmap upBitmap, downBitmap;
    protected Bitmap upBitmapCopy, downBitmapCopy;
    protected Rect bounds;
    protected RectF boundsF;
    protected int height, imageHeight, layoutHeight;
    protected int width = 30, imageWidth, layoutWidth;
    protected int noteIndex;
    protected int octave = 0;
    protected int keySampleIndex;
    protected boolean sharp;
    protected int defaultWidth;
    protected int offsetX;
    protected int leftEdge, rightEdge;
    protected int touchPressure;

    int pressureLevel = 0;
    int noteVelocity = 0;
    int activePointer = 0;
    int pointerIndex = -1;
    float pressureScale = .5f;
    boolean pressed = false;
    SampleSource samples;

    ImageView upImage, downImage;
    boolean showLabels;

    String noteLabel;
    String noteName;
    int midiNote;
    int sampleIndex;

    public PianoKey2(PianoOctave bank, Note note, Context context, boolean showLabels){
        super(context);
        this.showLabels = showLabels;
        sampleIndex = 5;
        if (PianoKey2.maxPressure == 0f) {
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
            PianoKey2.maxPressure = prefs.getFloat(prefKeyMaxPressure, 0.0f);
        }

        self = this;
        this.bank = bank;
        this.context = context;
        this.note = note;
        paint = new Paint();
        resources = context.getResources();
        sharp = false;
        touchPressure = 0;
        defaultWidth = width;
        offsetX = 0;
        keySampleIndex = 0;

        paint = new Paint();
        outlinePaint = new Paint();

        setBackgroundColor(Color.BLACK);

        outlinePaint.setColor(Color.BLUE);
        outlinePaint.setStyle(Paint.Style.STROKE);

        // Sharp notes set sharp, which keeps the label off the key and switches the count text to
        // white in TouchKey; the default branch leaves noteIndex at 0.
        switch (this.note) {
            case NOTE_C:
                noteIndex = 0;
                noteLabel = "DO";
                noteName = "C";
                break;
            case NOTE_Cd:
                sharp = true;
                noteIndex = 1;
                noteLabel = "DO#";
                noteName = "C#";
                break;
            case NOTE_D:
                noteIndex = 2;
                noteLabel = "RE";
                noteName = "D";
                break;
            case NOTE_Dd:
                sharp = true;
                noteIndex = 3;
                noteLabel = "RE#";
                noteName = "D#";
                break;
            case NOTE_E:
                noteIndex = 4;
                noteLabel = "Mİ";
                noteName = "E";
                break;
            case NOTE_F:
                noteIndex = 5;
                noteLabel = "FA";
                noteName = "F";
                break;
            case NOTE_Fd:
                sharp = true;
                noteIndex = 6;
                noteLabel = "Fa#";
                noteName = "F#";
                break;
            case NOTE_G:
                noteIndex = 7;
                noteLabel = "SOL";
                noteName = "G";
                break;
            case NOTE_Gd:
                sharp = true;
                noteIndex = 8;
                noteLabel = "SOL#";
                noteName = "G#";
                break;
            case NOTE_A:
                noteIndex = 9;
                noteLabel = "LA";
                noteName = "A";
                break;
            case NOTE_Ad:
                sharp = true;
                noteIndex = 10;
                noteLabel = "LA#";
                noteName = "A#";
                break;
            case NOTE_B:
                noteIndex = 11;
                noteLabel = "Sİ";
                noteName = "B";
                break;
            default:
                noteLabel = "";
                break;
        }
        octave = bank.octave;

        // The octave digit is appended: NOTE_Gd in octave 4 gives label "SOL#4" and name "G#4".
        noteLabel += String.valueOf(octave);
        noteName += String.valueOf(octave);

        upBitmap = bank.getKeyBitmap(noteIndex);
        downBitmap = bank.getPressedKeyBitmap(noteIndex);

        // Twelve semitones per octave: octave 4 with noteIndex 8 gives 56, and keySampleIndex
        // below uses the same formula.
        midiNote = octave * 12 + noteIndex;

        if (sharp) offsetX = 0;

        upBitmapCopy = upBitmap;
        downBitmapCopy = downBitmap;

        upImage = new ImageView(context);
        downImage = new ImageView(context);
        upImage.setImageResource(KeyBitmaps.getWhiteResId(noteIndex));
        downImage.setImageResource(KeyBitmaps.getBlackResId(noteIndex));
        downImage.setScaleType(ImageView.ScaleType.FIT_XY);
        upImage.setScaleType(ImageView.ScaleType.FIT_XY);
        downImage.setPadding(0,0,0,0);
        upImage.setPadding(0,0,0,0);

        labelView = new TextView(this.context);
        labelView.setTextSize(12);
        labelView.setTextColor(0xff000000);
        labelView.setText(noteLabel);
        labelView.setGravity(Gravity.LEFT);
        labelView.setPadding(7,0,0,0);

        // Children added later draw on top, so the unpressed image covers the pressed one, which
        // also starts GONE.
        addView(downImage);
        addView(upImage);
        // Sharp keys never get the label, and onLayout likewise skips positioning it for them.
        if (!sharp && showLabels)  addView(labelView);

        upImage.setVisibility(VISIBLE);
        downImage.setVisibility(GONE);

        bounds = new Rect();
        boundsF = new RectF();

        keySampleIndex = octave * 12 + noteIndex;
        sampler = new SoundPlayer(keySampleIndex, context);
        samples = MainActivity.This.getSamples();
    }

    /**
     * Stores the neighbor and snapshots its right edge at call time; the edge is not refreshed if
     * the neighbor is laid out later.
     */
    void setRightNeighbor(PianoKey2 neighbor){
        rightNeighbor = neighbor;
        rightEdge = neighbor.getRight();
    }

    void setLeftNeighbor(PianoKey2 neighbor){
        leftNeighbor = neighbor;
        leftEdge = neighbor.getLeft();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout work is skipped when size and position are unchanged, so the children keep the
        // positions from the previous pass.
        if (!changed) return;
        super.layout(left, top, right, bottom);
        int width, height;
        height = bottom - top;
        width = right - left;
        // imageWidth and imageHeight come from the bank's bitmap rather than from the views, and
        // are recorded here without being used to size the views.
        imageWidth = upBitmap.getWidth();
        imageHeight = upBitmap.getHeight();
        this.width = width;
        this.height = height;
        layoutWidth = width;
        layoutHeight= height;
        upImage.layout(0, 0, layoutWidth, layoutHeight );
        downImage.layout(0, 0, width,  height);
        // The label is a 50-pixel band ending at six sevenths of the key height: height 700 gives
        // rows 550 to 600.
        int labelBottom = height * 6 / 7;
        int labelTop = labelBottom - 50;
        if (!sharp){
            labelView.layout(0, labelTop, width, labelBottom);
        }


    }

}
