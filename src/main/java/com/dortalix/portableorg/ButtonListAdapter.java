package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * List rows with a highlight state (0 normal, 1 secondary, 2 primary) and a flag per row;
 * flagged rows are drawn in gold.
 */
public class ButtonListAdapter extends ArrayAdapter<String> {
    static final int[] STATE_COLORS = { Color.TRANSPARENT, Color.argb(150, 90, 90, 90), Color.argb(170, 30, 110, 200) };
    boolean[] enabledFlags;
    private int[] states;

    public ButtonListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<String> items) {
        super(context, resource, items);
        states = new int[items.size()];
    }

    void setEnabledFlags(boolean[] flags) {
        enabledFlags = flags;
        notifyDataSetChanged();
    }

    void setState(int row, int state) {
        if (states.length < getCount())
            states = Arrays.copyOf(states, getCount());
        states[row] = state;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        boolean flagged = enabledFlags != null && position < enabledFlags.length && enabledFlags[position];
        row.setTextColor(flagged ? Color.rgb(255, 200, 0) : Color.WHITE);
        row.setBackgroundColor(position < states.length ? STATE_COLORS[states[position]] : Color.TRANSPARENT);
        return row;
    }
}
