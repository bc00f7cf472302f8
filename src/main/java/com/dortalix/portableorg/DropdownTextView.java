/*
 * A light-grey TextView with a down-arrow drawable on its right edge that opens a ListPopupWindow
 * anchored to itself when clicked. The popup is created with MainActivity.This as its context, so
 * that static must be set before construction. Items come from setAdapter, which must run before
 * getItemCount or setSelectedIndex, since both read the adapter field.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

public class DropdownTextView extends TextView {
    ListPopupWindow popup;
    ArrayAdapter<String> adapter;

    DropdownTextView(Context context) {
        super(context);

        this.setTextColor(Color.BLACK);

        popup = new ListPopupWindow(MainActivity.This);
        popup.setAnchorView(this);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
        setBackgroundColor(Color.LTGRAY);
        this.setText(context.getString(R.string.not_selected));
    }

    public void dismissPopup() {
        popup.dismiss();
    }

    public int getItemCount() {
        return adapter.getCount();
    }

    public void setAdapter(ArrayAdapter<String> adapter) {
        this.adapter = adapter;
        this.popup.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        popup.setOnItemClickListener(listener);
    }

    public void setSelectedIndex(int index){
        // Only indices below the adapter's count are forwarded to the popup; larger ones are
        // ignored.
        if(index < this.adapter.getCount()) {
            popup.setSelection(index);
        }
    }
}
