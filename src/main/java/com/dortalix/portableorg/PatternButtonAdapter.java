package com.dortalix.portableorg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * The instrument list: a ButtonListAdapter whose rows also show the instrument's icon.
 */
public class PatternButtonAdapter extends ButtonListAdapter {
    private Integer[] icons;

    public PatternButtonAdapter(@NonNull Context context, int resource, @NonNull ArrayList<String> items) {
        super(context, resource, items);
    }

    void setIcons(Integer[] icons) {
        this.icons = icons;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        Integer icon = icons != null && position < icons.length ? icons[position] : null;
        row.setCompoundDrawablesWithIntrinsicBounds(icon != null ? icon : 0, 0, 0, 0);
        return row;
    }
}
