/*
 * A save page for the recording "rec.wav" in the app's external files folder. The user types a
 * name and picks MP3 or WAV with a toggle whose state is kept in shared preferences. OK with MP3
 * shows the progress page, polls progress on a timer and encodes on a background thread, then
 * loads the result and returns to page 0. OK with WAV renames an existing recording, loads it and
 * returns to page 0. The static instance and lastPath let other pages reach the saved song.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class LCDRenamePage extends ViewGroup {

    /**
     * Set by the constructor, so it refers to the most recently built rename page.
     */
    public static LCDRenamePage instance;
    Context context;
    TextView titleView;
    EditText nameEdit;
    TextView pathView;
    Button okButton, cancelButton;
    ToggleButton formatToggle;
    String folderPath;
    /**
     * Supplied by the caller and shown over the display while encoding runs.
     */
    LCDProgressPage progressPage;
    Handler handler;
    Thread encodeThread;
    SharedPreferences preferences;
    Timer progressTimer;
    /**
     * Null until OK is first pressed. After that it holds the full path of the chosen file name.
     */
    String lastPath;
    String mp3CheckedPref = "PREF_MP3CHECKED";

    public LCDRenamePage(Context context, LCDProgressPage progressPage) {
        super(context);
        instance = this;

        this.context = context;

        this.progressPage = progressPage;
        handler = new Handler(Looper.getMainLooper());

        // The trailing slash lets a file name be appended directly.
        folderPath = this.context.getExternalFilesDir(null).getAbsolutePath() + "/";

        File dir = new File(folderPath);
        if(dir.exists())
                dir.mkdir();

        titleView = new TextView(context);
        pathView =  new TextView(context);
        nameEdit =  new EditText(context);
        okButton =  new Button(context);
        cancelButton =  new Button(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        formatToggle =  new ToggleButton(context);
        // MP3 is selected when no choice has been stored yet.
        boolean mp3Checked = preferences.getBoolean(mp3CheckedPref, true);

        formatToggle.setTextOff("WAV");
        formatToggle.setTextOn("MP3");
        formatToggle.setChecked(mp3Checked);


        addView(titleView);
        addView(nameEdit);
        addView(pathView);
        addView(okButton);
        addView(cancelButton);
        addView(formatToggle);
        nameEdit.setTextSize(10);
        nameEdit.setMaxLines(1);

        titleView.setText(this.context.getString(R.string.enter_the_name_for_this_song));
        okButton.setText(this.context.getString(R.string.ok));
        cancelButton.setText(this.context.getString(R.string.cancel));
        okButton.setTextSize(10);
        cancelButton.setTextSize(10);
        formatToggle.setTextSize(12);

        okButton.setPadding(0,0,0,0);
        cancelButton.setPadding(0,0,0,0);

        okButton.setGravity(Gravity.CENTER);
        cancelButton.setGravity(Gravity.CENTER);

        pathView.setTextSize(10);
        titleView.setPadding(10,0,0,10);
        pathView.setPadding(10,0,10,0);
        pathView.setText(folderPath);
        this.setBackgroundResource(R.drawable.bg);

        formatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = preferences.edit();
                // Each toggle change is stored with apply, which writes in the background.
                editor.putBoolean(mp3CheckedPref, b);
                editor.apply();
            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the name "song" with MP3 selected becomes folderPath + "song.mp3". The
                // extension check is case-sensitive, so "Song.MP3" becomes "Song.MP3.mp3".
                String encodePath = folderPath + nameEdit.getText().toString();
                if(formatToggle.isChecked()){
                    if(!encodePath.endsWith(".mp3")){
                        encodePath = encodePath + ".mp3";
                    }

                    String recordedPath = folderPath + "rec.wav";
                    progressPage.setVisibility(VISIBLE);
                    progressPage.bringToFront();
                    // Polls every 200 ms, starting at once, on the timer's own thread. Each value
                    // is handed to the progress page's handler so that the view changes on the
                    // main thread.
                    progressTimer = new Timer();
                    progressTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            int progress = MainActivity.getProgress();
                            progressPage.handler.post(new ProgressUpdater(progressPage, progress));
                        }
                    },0, 200);
                    File file = new File(encodePath);
                    try {
                        // The target is replaced by a new empty file before encoding starts. An
                        // IOException is only logged.
                        file.delete();
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Effectively final copies, so the anonymous Runnable below can capture them.
                    String finalEncodePath = encodePath;
                    Timer finalTimer = progressTimer;
                    encodeThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Encoding, loading and setting the name all run on this worker
                            // thread. Only the cleanup below goes back to the main thread.
                            MainActivity.initEncoder(2, MainActivity.SampleRate, 160, 1, 1);
                            MainActivity.encodeFile(recordedPath, finalEncodePath);
                            MainActivity.openAudio(finalEncodePath);

                            LCDDisplay.instance.setSongName(finalEncodePath);
                            // Set from the encode thread after the file has been encoded and
                            // opened.
                            lastPath = finalEncodePath;
                            // View changes go back to the main thread; the progress timer is
                            // cancelled here.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finalTimer.cancel();
                                    progressPage.setVisibility(GONE);
                                    LCDDisplay.instance.showPage(0);

                                }
                            });
                        }
                    });
                    encodeThread.start();
                }else{
                    // For WAV, no encoding is done; the recording is renamed to the chosen name.
                    File oldFile = new File(folderPath + "rec.wav");

                    if(!encodePath.endsWith(".wav")){
                        encodePath = encodePath + ".wav";
                    }

                    File newFile = new File(encodePath);
                    // Only an existing recording is renamed, loaded and shown. lastPath takes the
                    // new name either way.
                    if(oldFile.exists()){
                        oldFile.renameTo(newFile);
                        MainActivity.openAudio(encodePath);
                        LCDDisplay.instance.setSongName(encodePath);
                        LCDDisplay.instance.showPage(0);
                    }

                    lastPath = encodePath;
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel returns to page 0 and leaves rec.wav untouched.
                LCDDisplay.instance.showPage(0);
            }
        });
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        // The height is cut into quarters. Example: h = 200 gives h4 = 50, h2 = 100 and h34 = 150.
        int w = i2 - i;
        int h = i3 - i1;
        int h2 = (h >> 2) * 2;
        int h4 = h >> 2;
        int h34 = h4*3;


        // The name field is placed and its width enforced on every pass, before the changed check
        // that guards the other views.
        nameEdit.layout(0, h4, w - h2, h2);
        if(nameEdit.getWidth() != w - h2)
            nameEdit.setWidth(w - h2);
        if(!b)
            return;

        titleView.layout(0, 0, w, h4);
        pathView.layout(0, h2, w - h2, h34);
        formatToggle.layout(w - h2, h4, w, h34);
        // h4*4 can fall up to 3 pixels short of h. For example, h = 203 puts the bottom of the
        // buttons at 200.
        okButton.layout(0, h34, w/2, h4*4);
        cancelButton.layout(w/2, h34, w, h4*4);

    }
}
