package com.dortalix.portableorg;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The LCD song list: a FileListAdapter.
 */
public class SongListAdapter extends FileListAdapter {

    public SongListAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    void loadAll() {
        loadFromContentProvider();
    }

    void loadFrom(String dir) {
        loadFromFolder(dir);
    }
}
