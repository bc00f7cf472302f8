package com.dortalix.portableorg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Save panel for the recording: takes a name and saves rec.wav into the recordings folder as MP3
 * (encoded on a background thread, progress shown by the EncodeProgressView) or as WAV (renamed),
 * then opens it in the player.
 */
public class RecorderView extends ViewGroup {
    public static RecorderView instance;
    TextView titleView, pathView;
    EditText nameEdit;
    Button okButton, cancelButton;
    ToggleButton formatToggle;
    EncodeProgressView progressView;
    SharedPreferences preferences;
    Handler handler;
    String lastPath;
    String mp3CheckedPref = "PREF_MP3CHECKED";

    public RecorderView(Context context, EncodeProgressView progressView) {
        super(context);
        instance = this;
        this.progressView = progressView;
        handler = new Handler(Looper.getMainLooper());
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        titleView = new TextView(context);
        pathView = new TextView(context);
        nameEdit = new EditText(context);
        okButton = new Button(context);
        cancelButton = new Button(context);
        formatToggle = new ToggleButton(context);
        formatToggle.setTextOff("WAV");
        formatToggle.setTextOn("MP3");
        formatToggle.setChecked(preferences.getBoolean(mp3CheckedPref, true));
        formatToggle.setOnCheckedChangeListener((button, checked) -> preferences.edit().putBoolean(mp3CheckedPref, checked).apply());

        titleView.setText(context.getString(R.string.enter_the_name_for_this_song));
        pathView.setText(MainActivity.getMusicPath());
        okButton.setText(context.getString(R.string.ok));
        cancelButton.setText(context.getString(R.string.cancel));
        nameEdit.setMaxLines(1);
        okButton.setGravity(Gravity.CENTER);
        cancelButton.setGravity(Gravity.CENTER);

        addView(titleView);
        addView(nameEdit);
        addView(pathView);
        addView(okButton);
        addView(cancelButton);
        addView(formatToggle);
        setBackgroundResource(R.drawable.bg_panel);

        okButton.setOnClickListener(view -> save(nameEdit.getText().toString(), formatToggle.isChecked()));
        cancelButton.setOnClickListener(view -> InstrumentPanel.instance.showDefaultPanel());
    }

    /**
     * The path of the last saved recording, null before the first save.
     */
    String getLastPath() {
        return lastPath;
    }

    void save(String name, boolean mp3) {
        String folder = MainActivity.getMusicPath();
        new File(folder).mkdirs();
        String recordedPath = MainActivity.getDataPath() + "rec.wav";
        if (!mp3) {
            String path = folder + (name.endsWith(".wav") ? name : name + ".wav");
            if (new File(recordedPath).renameTo(new File(path)))
                opened(path);
            return;
        }
        String path = folder + (name.endsWith(".mp3") ? name : name + ".mp3");
        progressView.setVisibility(VISIBLE);
        progressView.bringToFront();
        Timer progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                progressView.updateProgress(MainActivity.getProgress());
            }
        }, 0, 200);
        new Thread(() -> {
            MainActivity.initEncoder(2, MainActivity.SampleRate, 160, 1, 1);
            MainActivity.encodeFile(recordedPath, path);
            progressTimer.cancel();
            handler.post(() -> {
                progressView.setVisibility(GONE);
                opened(path);
            });
        }).start();
    }

    private void opened(String path) {
        lastPath = path;
        MainActivity.openAudio(path);
        InstrumentPanel.instance.filterList(path);
        InstrumentPanel.instance.showDefaultPanel();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h4 = (b - t) / 4;
        titleView.layout(0, 0, w, h4);
        nameEdit.layout(0, h4, w - 2 * h4, 2 * h4);
        pathView.layout(0, 2 * h4, w - 2 * h4, 3 * h4);
        formatToggle.layout(w - 2 * h4, h4, w, 3 * h4);
        okButton.layout(0, 3 * h4, w / 2, 4 * h4);
        cancelButton.layout(w / 2, 3 * h4, w, 4 * h4);
    }
}
