package com.dortalix.portableorg;

import android.widget.Filter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the files whose name contains the typed text, ignoring case.
 */
public class SongFilter extends Filter {
    private final FileListAdapter adapter;

    public SongFilter(FileListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence text) {
        String wanted = text == null ? "" : text.toString().toLowerCase();
        List<String> found = new ArrayList<String>();
        for (String path : adapter.allSongs)
            if (new File(path).getName().toLowerCase().contains(wanted)) found.add(path);
        FilterResults results = new FilterResults();
        results.values = found;
        results.count = found.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence text, FilterResults results) {
        adapter.show((List<String>) results.values);
    }
}
