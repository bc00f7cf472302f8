package com.dortalix.portableorg;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

// A key layout made of two images, one for the released and one for the pressed state,
// with an optional label showing the note name
public class PianoSKey extends ViewGroup
{
    /**
     * This peak is separate from PianoKey.maxPressure but stored under the same preference key.
     */
    public static float maxPressure = 0; // peak touch pressure seen so far, kept in the shared preferences
    public static SharedPreferences prefs;
    protected Context context;
    protected Paint outlinePaint;
    protected boolean sharp; //  if the note is sharp or not
    protected int noteIndex; // index of the note which starts from C e.g.  C=0, C#=1, D=2 etc.
    protected int octave = 0;       // which octave of the piano this key belongs to
    protected PianoOctave keyCache; //BitmapCache object which holds and shares key bitmaps
    protected int keyWidth = 30; //width of this key in pixels
    protected int height; //height in pixels
    int streamId = 0; // first id returned by the sound player for the playing note
    int soundId = -1; // second id returned by the sound player for the playing note
    protected int keyIndex;
    int midiNote;  // midinote index of this key from the beginning of the piano
    boolean pressed = false;
    ImageView upImage, downImage;
    String name, noteLetter; // note names with the octave of this key, e.g. DO0 / C0, DO#1 / C#1 etc.

    SoundPlayer controller;
    int sensitivity = 5;
    float velocity;
    boolean showLabel; // if the key shows its note name label
    TextView label;
    protected Bitmap bitmap;

    public PianoSKey(PianoOctave kc, int keyi, Context context, boolean showLabel){
        super(context);
        this.showLabel = showLabel;
        if( PianoSKey.maxPressure == 0) { // maybe not loaded yet from shared preferences
            if(prefs == null)     prefs = PreferenceManager.getDefaultSharedPreferences(context);
            PianoSKey.maxPressure = prefs.getFloat("PREF_MAX_PRESSURE", 0);
        }

        keyCache = kc; // key bitmap cache object passed as parameter
        this.context = context;
        keyIndex = keyi;
        new Paint();
        context.getResources();
        sharp = false;
        new Paint();
        outlinePaint = new Paint();
        setBackgroundColor(Color.BLACK);
        outlinePaint.setColor(Color.BLUE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        //determine which note letter this key belongs to
        int e = NoteNumberMapper.Chromatic.noteIndexOf(keyIndex);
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
        octave = keyCache.octave; // octave of the BitmapCache, this is the Kth octave of the piano
        name += String.valueOf(octave);
        noteLetter += String.valueOf(octave);
        bitmap = keyCache.getKeyBitmap(noteIndex); // bitmap shown in non-pressed status
        keyCache.getPressedKeyBitmap(noteIndex);
        midiNote = octave *12 + noteIndex; //midinote index if this key is from the beginning
        upImage = new ImageView(context);
        downImage = new ImageView(context);
        // KeyImageCache is created on demand; its constructor is expected to set instance.
        if (KeyImageCache.instance == null) new KeyImageCache(MainActivity.instance.getApplicationContext());
        upImage.setImageResource(KeyImageCache.instance.keyImages[this.noteIndex]);
        if (KeyImageCache.instance == null) new KeyImageCache(MainActivity.instance.getApplicationContext());
        downImage.setImageResource(KeyImageCache.instance.pressedKeyImages[this.noteIndex]);
        // fit the whole image in the rectangle
        downImage.setScaleType(ImageView.ScaleType.FIT_XY);
        upImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // no padding to use the full image surface
        downImage.setPadding(0,0,0,0); //
        upImage.setPadding(0, 0, 0, 0); //
        label = new TextView(context); // label with the note name, e.g. "DO2"
        label.setTextSize(12);
        label.setTextColor(Color.BLACK);
        label.setText(name);
        label.setGravity(Gravity.LEFT);
        label.setPadding(7,0,0,0);
        // downImage is added first so that upImage lies above it. Only one is visible at a time.
        addView(downImage);
        addView(upImage);
        // Natural keys only get a label child when showLabel is set. onLayout still lays out the
        // label for every natural key.
        if(!sharp && showLabel) addView(label); // label key modes

        upImage.setVisibility(View.VISIBLE);
        // The key starts in the released look.
        downImage.setVisibility(View.GONE);
        new Rect();
        new RectF();
        int noteNumber = octave *12 + noteIndex;
        new SampleTracker(noteNumber, context);
        controller = MainActivity.instance.getSoundPlayer();
    }

    /////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onLayout(boolean changeit, int left, int top, int right, int bottom) {
        // Children are laid out only when the size or position changed.
        if(!changeit)        return;
        super.layout(left,top,right,bottom);
        height = bottom - top;
        keyWidth = right - left;
        bitmap.getWidth();
        bitmap.getHeight();
        upImage.layout(0, 0, keyWidth, height); //   left, top, right, bottom
        downImage.layout(0, 0, keyWidth, height); // left, top, right, bottom
        // Same label placement as in PianoKey: for example, height 350 gives a 50 px band from 250
        // to 300.
        int p = height * 6/7 - 50;
        if(!sharp ) label.layout(0, p , keyWidth, p + 50); //   left, top, right, bottom
    }
    ///////////////////////////////////////////////////////////////////
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        super.onTouchEvent(event);
        int action = event.getAction();
        switch(action){
            case MotionEvent.ACTION_CANCEL:;
            case MotionEvent.ACTION_UP:;
            case MotionEvent.ACTION_POINTER_UP:;
                if(pressed){
                    pressed = false; //release first
                    controller.noteOff(streamId, soundId);
                }
                upImage.setVisibility(View.VISIBLE);
                downImage.setVisibility(View.GONE);
                return true;
            case MotionEvent.ACTION_DOWN:;
            case MotionEvent.ACTION_POINTER_DOWN:;
                break;
            default: return false;
        }
        float pressure = event.getPressure();
        // Same peak rule as PianoKey.savePeakPressure, keeping this class's own static in step
        // with the shared preference.
        if( maxPressure == 0 || pressure > maxPressure) {
            maxPressure = pressure;
            // store the peak pressure in the preferences for later use
            if(prefs == null)     prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat("PREF_MAX_PRESSURE", maxPressure);
            // apply changes
            editor.apply();
        }
        // Same formula as PianoKey.pressureToVelocity: peak pressure always gives 50, and
        // sensitivity sets the floor at (10 - s)*5.
        if(maxPressure > 0)
            velocity = (int) (pressure * 5.0f * sensitivity / maxPressure + (10 - sensitivity) * 5);
        else
            velocity = 100;
        // Repeated downs while held do not restart the note. The ids come from the control panel,
        // with no fallback here.
        if(!pressed) {
            pressed = true; // mark pressed
            int streamId = ControlPanel.instance.getSelectedIndex();
            int soundId = ControlPanel.instance.getActiveKey();
            int[] streamSoundId = controller.noteOn(streamId, soundId, midiNote, velocity); // play the sound
            if(streamSoundId != null && streamSoundId.length == 2){
                this.streamId = streamSoundId[0];
                this.soundId = streamSoundId[1];
            } else {
                this.streamId = -1; // mark the sound failure
                this.soundId = -1;
            }
            // Swapping visibility instead of redrawing shows the pressed image.
            if(downImage.getVisibility() != View.VISIBLE) {
                downImage.setVisibility(View.VISIBLE);
                upImage.setVisibility(View.GONE);
            }
        }
        return true;
    }

 }
