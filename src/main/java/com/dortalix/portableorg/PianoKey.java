package com.dortalix.portableorg;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

public class PianoKey extends View
{
    /**
     * Shared by every key and only ever raised, so velocity scales against the hardest press seen
     * on this device, including earlier runs.
     */
    public static float maxPressure = 0; // peak touch pressure seen so far, kept in the shared preferences
    public static SharedPreferences prefs;
    protected Rect srcRect; // the rectangular region of the source key bitmap which is drawn in this view
    protected Bitmap restBitmap;
    protected Bitmap pressedBitmap;
    protected Context context;
    protected Paint paint;
    protected Paint outlinePaint;
    protected RectF dstRect; // the rectangular region in this view which shows the note image
    protected boolean sharp; //  if the note is sharp or not
    protected int noteIndex; // index of the note which starts from C e.g.  C=0, C#=1, D=2 etc.
    protected int octave = 0;       // which octave of the piano this key belongs to
    protected PianoOctave keyCache; //BitmapCache object which holds and shares key bitmaps
    protected int keyWidth = 30; //width of this key in pixels
    protected int keyLeft;  // left coordinate of this key from the beginning of piano in pixels
    protected int keyRight;
    protected int keyHeight; //height in pixels
    protected int bitmapWidth; //width of the key bitmap in pixels
    protected int drawWidth; // width in pixels
    protected int drawHeight;
    int streamId = 0; // first id returned by the sound player for the playing note
    int soundId = -1; // second id returned by the sound player for the playing note
    protected int keyIndex;
    int midiNote;  // midinote index of this key from the beginning of the piano
    boolean pressed = false;
    protected SampleTracker sound = null;
    String name, noteLetter; // note names with the octave of this key, e.g. DO0 / C0, DO#1 / C#1 etc.
    SoundPlayer controller;
    String label = "";
    int sensitivity = 5;
    float velocity;
    int labelMode; //mode for labeling piano keys

    public PianoKey(PianoOctave kc, int keyi, Context context, boolean showLabel){
        super(context);
        // Zero means nothing is stored yet, so the first key to be built reads the preference once
        // and later keys skip the read.
        if( maxPressure == 0) { // maybe not loaded yet from shared preferences
            if(prefs == null)     prefs = PreferenceManager.getDefaultSharedPreferences(context);
            maxPressure = prefs.getFloat("PREF_MAX_PRESSURE", 0);
        }

        keyCache = kc; // key bitmap cache object passed as parameter
        this.context = context;
        keyIndex = keyi;
        paint = new Paint();
        context.getResources();
        sharp = false;
        paint = new Paint();
        outlinePaint = new Paint();
        setBackgroundColor(Color.BLACK);
        outlinePaint.setColor(Color.BLUE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        //determine which note letter this key belongs to
        int e = NoteNumberMapper.Chromatic.noteIndexOf(keyIndex);
        // The cases set sharp, noteIndex and both names together; any other value leaves noteIndex
        // at 0 and noteLetter null.
        switch (e){ // e gives the note within the octave, 0 for C, 1 for C#, 2 for D etc.
            case 0: noteIndex = 0; name= "DO"; noteLetter ="C"; break;
            case 1: sharp = true;noteIndex = 1; name= "DO#"; noteLetter = "C#"; break;
            case 2: noteIndex = 2; name= "RE"; noteLetter = "D"; break;
            case 3: sharp = true;noteIndex = 3; name= "RE#"; noteLetter = "D#"; break;
            case 4: noteIndex = 4; name= "Mİ"; noteLetter = "E"; break;
            case 5: noteIndex = 5; name= "FA"; noteLetter = "F"; break;
            case 6: sharp = true;noteIndex = 6; name= "Fa#"; noteLetter = "F#"; break;
            case 7: noteIndex = 7; name= "SOL"; noteLetter = "G"; break;
            case 8: sharp = true;noteIndex = 8; name= "SOL#"; noteLetter = "G#"; break;
            case 9: noteIndex = 9; name= "LA"; noteLetter = "A"; break;
            case 10: sharp = true;noteIndex = 10; name= "LA#"; noteLetter = "A#"; break;
            case 11: noteIndex = 11; name= "Sİ"; noteLetter = "B"; break;
            default: name = ""; break;
        }
        // midiNote, the bitmaps and the name suffix all depend on the cache octave, so the cache
        // must be set up before keys are built.
        octave = keyCache.octave; // octave of the BitmapCache, this is the Kth octave of the piano
        name += String.valueOf(octave);
        noteLetter += String.valueOf(octave);
        restBitmap = keyCache.getKeyBitmap(noteIndex); // bitmap shown in non-pressed status
        pressedBitmap = keyCache.getPressedKeyBitmap(noteIndex); // bitmap shown in pressed status
        // For example, octave 2 and noteIndex 3 (D#) give 2*12+3 = 27.
        midiNote = octave *12 + noteIndex; //midinote index if this key is from the beginning
        srcRect = new Rect();
        dstRect = new RectF();
        int noteNumber = octave *12 + noteIndex;
        sound = new SampleTracker(noteNumber, context);
        controller = MainActivity.instance.getSoundPlayer();
    }

    //////////////////////////////////////////////////////////////////////////////
    //maxPressure must be supplied otherwise all button pushes will have same velocity
    public static int pressureToVelocity(float pressure, int sensitivity){
        // At peak pressure the result is always 5s + (50 - 5s) = 50. Sensitivity only moves the
        // floor: 0 gives a flat 50, 10 gives 0 to 50.
        if(maxPressure > 0) { // suppose maxPressure already known
            float c1 = 5 * sensitivity, c2 = (10 - sensitivity) * 5;
            return (int) (c2 + (pressure * c1) / maxPressure);
        } else
            return 100;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    public static void savePeakPressure(Context context, float pressure) {
        // Writes happen only when the peak rises, which keeps preference writes off most touches.
        if( maxPressure == 0 || pressure > maxPressure) {
            maxPressure = pressure;
            // store the peak pressure in the preferences for later use
            if(prefs == null)     prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat("PREF_MAX_PRESSURE", maxPressure);
            // apply changes
            editor.apply();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    boolean isTouched(Point[] points, float pressure) {
        int left = getLeft();
        int top = getTop();
        int bottom = getBottom();
        int right = getRight();
        int sens = PianoView.instance.getSensitivity();  //  velocity sensitivity setting
        // The peak is updated before the velocity is computed, so the first touch always sees
        // maxPressure > 0 unless its own pressure is 0.
        savePeakPressure(context, pressure);
        int fingerVelocity = 100;
        if(maxPressure > 0) // otherwise use default velocity
            fingerVelocity = pressureToVelocity(pressure, sens);
        // is the current touch event coordinates inside the dimensions of this key ?
        for (int i = 0; i < points.length; i++) {
            int x = points[i].x;
            int y = points[i].y;
            if (x >= left && x <= right) {
                if (y >= top && y <= bottom) {
                    press(fingerVelocity, false);
                    // The first matching point wins; later points are not examined.
                    return true;
                }
            }
        }
        // No point fell on this key, so a held note is released here, for example when a finger
        // slides off.
        stop(); // trigger the sound release stage of the sound
        return false;
    }// end of isTouched

    /////////////////////////////////////////////////////////////////////////////
    public void press(float velocity, boolean control){  // if control then release first
        if(control) pressed = false; //release first
        if(pressed) {
            postInvalidate();
            return;
        }
        pressed = true; // mark pressed
        // These locals shadow the fields. The defaults 0 / -1 are used when no control panel
        // exists yet.
        int streamId = 0, soundId = -1;
        if(ControlPanel.instance != null) {
            streamId = ControlPanel.instance.getSelectedIndex();
            soundId = ControlPanel.instance.getActiveKey();
        }
        int[] streamSoundId = controller.noteOn(streamId, soundId, midiNote, velocity); // play the sound
        if(streamSoundId != null && streamSoundId.length == 2){
            streamId = streamSoundId[0];
            soundId = streamSoundId[1];
            this.streamId = streamId;
            this.soundId = soundId;
        } else {
            // -1 / -1 marks a failed noteOn. The later noteOff still receives these ids.
            this.streamId = -1; // mark the sound failure
            this.soundId = -1;
        }
        postInvalidate();
    } // end of press method

    int getMidiNote() {
        return midiNote;
    }

    /**
     * 0 shows no label, 1 the solfege name ("DO4"), 2 the letter name ("C4").
     */
    void setLabelMode(int mode) {
        labelMode = mode;
        label = mode == 1 ? name : mode == 2 ? noteLetter : "";
        postInvalidate();
    }

    void setPressureScale(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    /////////////////////////////////////////////////////////////////////////////
    void release(boolean control){
        if(pressed || control){
            pressed = false;
            controller.noteOff(streamId, soundId);
        }
        postInvalidate();
    }

    //////////////////////////////////////////////////////////////////////////
    public void stop(){
        if(pressed){
            pressed = false;
            controller.noteOff(streamId, soundId);
        }
        postInvalidate();
    }

/////////////////////////////////////////////////////////////////////////////////////
    public void setKeyWidth(int w){
        keyWidth = w;
        drawWidth = w;
        dstRect.set(0, 0, w,keyHeight); //x0,y0,x1,y1
        keyLeft =    (int) keyCache.keyLefts[noteIndex];
        keyRight = keyLeft + drawWidth;
        layout(keyLeft, 0, keyRight, keyHeight ); //   left, top, right, bottom
    }


    //////////////////////////////////////////////////////////////////
    void computeLayout(int height, int width) {
        if (!sharp) {
            keyHeight = width - height;
        } else {
            keyHeight =  (width - height) * 335 / 512; // sharp keys are shorter
        }
        int bitmapHeight;
        bitmapWidth = restBitmap.getWidth();
        bitmapHeight = restBitmap.getHeight();
        //actual coordinates to draw the bitmap on this view
        drawWidth = keyWidth;
        drawHeight = keyHeight;
        srcRect.set(0, 0, bitmapWidth, bitmapHeight); //x0,y0,x1,y1
        dstRect.set(0, 0, drawWidth,drawHeight); //x0,y0,x1,y1 can be floating point here
        if(keyCache != null)
            keyLeft = (int) keyCache.keyLefts[noteIndex];
        else
            keyLeft = 0;
        keyRight = keyLeft + drawWidth;
        dstRect.set(0, 0, keyWidth,keyHeight); //x0,y0,x1,y1
        // keyLeft and keyRight are then re-read from the view, so they hold what layout actually
        // applied.
        layout(keyLeft, 0 , keyRight, keyHeight ); // left, top, right, bottom
        keyLeft = getLeft(); // use the setup by the super class
        keyRight = getRight();
    }

    /////////////////////////////////////////////////////////////////////////////
    @Override // DRAW
    // takes the source rectangle of the key bitmap and draws it into the destination rectangle
    public void onDraw(Canvas canvas) {
        int alpha = 255;
        if(sharp) { // sharp keys are drawn partly transparent
            alpha = 178; // black key top alpha
        }
        // Sharp keys draw at alpha 178 out of 255, about 70%, so the keys under them show through.
        paint.setAlpha(alpha);
        if(pressed)     canvas.drawBitmap(pressedBitmap, srcRect, dstRect, paint);
        else            canvas.drawBitmap(restBitmap, srcRect, dstRect, paint);
        // The label baseline sits 50 px above the 6/7 point, so keyHeight 350 gives y = 250.
        int p = keyHeight * 6/7 - 50;
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        paint.setTextSize(20);
        paint.setColor(Color.BLACK);
        // Labels are drawn only on natural keys and only when labelMode is positive.
        int n = labelMode > 0 & !sharp ? 1 : 0;
        if(n == 1)  canvas.drawText(label, 10, p, paint);
    }

    ///////////////////////////////////////////////////////////////////
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        super.onTouchEvent(event);
        int action = event.getAction();
        // Up events release the note and consume the event. Down events fall through to press, and
        // every other action returns false.
        switch(action){
            case MotionEvent.ACTION_UP:;
            case MotionEvent.ACTION_CANCEL:;
            case MotionEvent.ACTION_POINTER_UP:;
                release(false);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:;
            case MotionEvent.ACTION_DOWN:;
                break;
            default: return false;
        }
        float pressure = event.getPressure();
        // Same peak-then-velocity order as in isTouched.
        savePeakPressure(context, pressure);
        if(maxPressure > 0)
            velocity = pressureToVelocity(pressure, sensitivity);
        else
            velocity = 100;
        press(velocity, false);
        return true;
    }

    }
