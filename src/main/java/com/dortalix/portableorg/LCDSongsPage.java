/*
 * Lists audio files in a ListView and opens the one the user taps. Mode 0 loads every song and
 * filters the list through a search box; any other mode loads the app's external recordings folder
 * and shows that path in a label. The child views are added to ControlPanel.instance rather than
 * to this group, so onLayout and setVisibility place and show them by hand. A tap opens the file
 * through MainActivity, shows its name on LCDDisplay and starts playback through ControlPanel.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Objects;

public class LCDSongsPage extends ViewGroup {
    SongListAdapter songAdapter;
    View background = null;
    String recordingsDir = null;
    ListView songList = null;
    EditText searchBox = null;
    int mode = 0;
    Context context = null;
    TextView infoLabel = null;
    /**
     * Points at the most recently constructed page.
     */
    public static LCDSongsPage instance = null;
    /**
     * Set by a song tap, which makes onLayout place the children even when the size is unchanged.
     */
    boolean songChosen = false;

    public LCDSongsPage(Context context, int mode) {
        super(context);
        instance = this;
        this.context = context;
        new Handler(Looper.getMainLooper());
        this.songList = new ListView(this.context);
        this.searchBox = new EditText(this.context);
        this.infoLabel = new TextView(this.context);
        this.background = new View(this.context);
        this.searchBox.setTextSize(10.0f);
        this.infoLabel.setTextSize(12.0f);
        this.songAdapter = new SongListAdapter(this.context, R.layout.spinner_dropdown_item2);
        MainActivity.This.getContentResolver();
        this.background.setBackgroundResource(R.drawable.backg);
        // The child views are added to ControlPanel.instance, not to this group, so it must exist before
        // construction, and visibility is forwarded by hand in setVisibility.
        ControlPanel.instance.addView(this.background);
        this.mode = mode;
        // The trailing slash lets file names be appended directly; refresh reads this folder when
        // mode is not 0.
        this.recordingsDir = this.context.getExternalFilesDir(null).getAbsolutePath() + "/";
        ControlPanel.instance.addView(this.songList);
        // Only the header view for the current mode is attached to the panel.
        if (this.mode == 0) {
            ControlPanel.instance.addView(this.searchBox);
        } else {
            ControlPanel.instance.addView(this.infoLabel);
        }
        this.infoLabel.setText("Recordings : " + this.recordingsDir);
        this.infoLabel.setBackgroundColor(Color.argb(127, 0, 0, 0));
        this.songList.setTextFilterEnabled(true);
        this.songList.setBackgroundColor(Color.argb(127, 0, 0, 0));
        this.songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SongListAdapter adapter = LCDSongsPage.this.songAdapter;
                String path = "";
                // A position past the end of the song list leaves the path empty.
                if (adapter.songs.size() > position) {
                    path = adapter.songs.get(position);
                }
                // The selected position is stored on the adapter and redrawn, so the tapped row
                // can show as selected.
                LCDSongsPage.this.songAdapter.selectedPosition = position;
                LCDSongsPage.this.songAdapter.notifyDataSetChanged();
                ControlPanel.instance.setPlaybackEnabled(true);
                LCDSongsPage.this.songChosen = true;
                if (path != null) {
                    MainActivity.openAudio(path);
                    LCDDisplay.instance.setSongName(path);
                    ControlPanel.instance.startSongPlayback();
                }
            }
        });
        this.searchBox.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override // android.text.TextWatcher
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                // Filtering applies only in mode 0, the only mode whose search box is attached.
                if (LCDSongsPage.this.mode != 0) {
                    return;
                }
                MainActivity mainActivity = MainActivity.This;
                mainActivity.runOnUiThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        SongListAdapter songListAdapter = LCDSongsPage.this.songAdapter;
                        Objects.requireNonNull(songListAdapter);
                        // The filter runs on the UI thread, and the ListView's adapter is then
                        // told to redraw.
                        new SongFilter(songListAdapter).filter(text);
                        ArrayAdapter arrayAdapter = (ArrayAdapter) LCDSongsPage.this.songList.getAdapter();
                        if (arrayAdapter != null) {
                            arrayAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {

            }
        });
        // 0 is PackageManager.PERMISSION_GRANTED, so the list is filled here only when storage
        // reading is already allowed; otherwise refresh has to be called later.
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
            refresh();
        }
    }

    /**
     * Reloads the adapter, with every song in mode 0 or the recordings folder otherwise, and sets
     * it on the list again.
     */
    public void refresh() {
        if (this.mode == 0) {
            this.songAdapter.loadAll();
            this.songList.setAdapter(this.songAdapter);
            return;
        }
        this.songAdapter.loadFrom(this.recordingsDir);
        this.songList.setAdapter(this.songAdapter);
    }

    @Override // android.view.ViewGroup, android.view.View
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!changed && !this.songChosen) {
            this.songChosen = false;
            return;
        }
        // Coordinates come from this page's own bounds because the children sit in ControlPanel.
        // Example: top 0 and bottom 200 give a header 51 high (205 / 4) and a list from 51 to 195,
        // inset 5 on the left and 10 on the right.
        int innerLeft = left + 5;
        int innerRight = right - 10;
        int innerBottom = bottom - 5;
        int headerHeight = ((bottom - top) + 5) / 4;
        this.background.layout(left, top, right, bottom);
        if (this.mode == 0) {
            this.searchBox.layout(innerLeft, top, innerRight, top + headerHeight);
            this.songList.layout(innerLeft, top + headerHeight, innerRight, innerBottom);
            return;
        }
        this.infoLabel.layout(innerLeft, top, innerRight, top + headerHeight);
        this.songList.layout(innerLeft, top + headerHeight, innerRight, innerBottom);
    }

    @Override // android.view.ViewGroup, android.view.View
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        this.songList.setVisibility(visibility);
        this.background.setVisibility(visibility);
        if (visibility == 0) {
            this.background.bringToFront();
            this.songList.bringToFront();
        } else {
            this.searchBox.setVisibility(visibility);
            this.infoLabel.setVisibility(visibility);
        }
        if (this.mode == 0) {
            this.searchBox.setVisibility(visibility);
            if (visibility == 0) {
                this.searchBox.bringToFront();
                return;
            }
            return;
        }
        this.infoLabel.setVisibility(visibility);
        if (visibility == 0) {
            this.infoLabel.bringToFront();
        }
    }
}
