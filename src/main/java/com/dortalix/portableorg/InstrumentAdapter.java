package com.dortalix.portableorg;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * The dual-instrument picker list; rows are highlighted like the main lists.
 */
public class InstrumentAdapter extends ButtonListAdapter {

    public InstrumentAdapter(@NonNull Context context, int resource, @NonNull ArrayList<String> items) {
        super(context, resource, items);
    }

    void setItemState(int row, int state) {
        setState(row, state);
    }
}
