package com.dortalix.portableorg;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Audio files by name: the device's audio (mode 0 of MusicFileView) or the files of a folder.
 * songs holds the paths of the rows shown, allSongs every loaded path.
 */
public class FileListAdapter extends ArrayAdapter<String> {
    List<String> allSongs = new ArrayList<String>();
    List<String> songs = new ArrayList<String>();
    int selectedPosition = -1;

    public FileListAdapter(@NonNull Context context, int resource) {
        super(context, resource, new ArrayList<String>());
    }

    void loadFromContentProvider() {
        List<String> paths = new ArrayList<String>();
        Cursor cursor = MainActivity.This.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media.DATA }, null, null, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext())
                paths.add(cursor.getString(0));
            cursor.close();
        }
        load(paths);
    }

    void loadFromFolder(String dir) {
        List<String> paths = new ArrayList<String>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files)
                if (file.isFile()) paths.add(file.getAbsolutePath());
        }
        load(paths);
    }

    private void load(List<String> paths) {
        allSongs = paths;
        selectedPosition = -1;
        show(paths);
    }

    /**
     * Shows these paths, by file name.
     */
    void show(List<String> paths) {
        songs = paths;
        setNotifyOnChange(false);
        clear();
        for (String path : paths)
            add(new File(path).getName());
        notifyDataSetChanged();
    }

    /**
     * null when no row is there.
     */
    String getFilePath(int row) {
        return row >= 0 && row < songs.size() ? songs.get(row) : null;
    }

    void markSelected(int row) {
        selectedPosition = row;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new SongFilter(this);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setBackgroundColor(position == selectedPosition ? ButtonListAdapter.STATE_COLORS[2] : Color.TRANSPARENT);
        return row;
    }
}
