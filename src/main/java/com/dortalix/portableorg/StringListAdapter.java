/*
 * Shows each string in its own inflated row, reusing recycled rows through a ViewHolder kept in
 * the view's tag.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class StringListAdapter extends ArrayAdapter<String>
{
    ArrayList<String> items;
    ViewHolder holder;
    LayoutInflater inflater;

    public StringListAdapter(@NonNull Context context,
                                 int resource,
                                 @NonNull ArrayList<String> items) {
        super(context, resource, items);
        this.items=items;
        this.inflater= LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
        {
            // A new row is inflated only when no recycled one is offered, and its label lookup is
            // cached in the tag so later binds skip findViewById.
            convertView = inflater.inflate(R.layout.item_xy_pad_pitch, parent, false);

            holder = new ViewHolder();
            holder.label = ((TextView) convertView.findViewById(R.id.pChord));

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions 0 to 28 get a dark gray background and positions 29 and up get a framed
        // drawable. Both branches set a background, so a recycled row never keeps the other style.
        if (position >= 29)
            holder.label.setBackgroundResource(R.drawable.textview_frame2);
        else
            holder.label.setBackgroundColor(Color.DKGRAY);

        String item = items.get( position );


        holder.label.setText(item.toString() );

        return convertView;
    }

    private class ViewHolder
    {
        TextView label;
    }
}
