/*
 * Shows the instrument list as a full-size overlay. The constructor creates a title, a background,
 * a dimming overlay and a ListView and adds them to ControlPanel.instance rather than to itself,
 * so this group only positions them in onLayout and copies its own visibility onto them. Tapping a
 * row toggles it as ControlPanel's active key, marks rows through adapter item states and enables
 * playback. selectItem does the same marking from code and scrolls to the row after a short delay.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class InstrumentListView extends ViewGroup {

    Context context;
    View backgroundView;
    View overlayView;
    TextView titleText;
    Handler handler;

    ListView listView;

    InstrumentAdapter adapter;
    /**
     * Static handle set by the constructor, so it refers to the most recently built list.
     */
    public static InstrumentListView instance;

    /**
     * Row that setVisibility scrolls back to; it stays at row 18 until a row is tapped or
     * selected.
     */
    int selectedIndex = 18;
    /**
     * Makes the next onLayout run even when the bounds did not change; onLayout clears it.
     */
    boolean needsLayout = false;

    public InstrumentListView (final Context context, ArrayList<String> instruments) {
        super(context);

        instance = this;

        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        listView = new ListView (this.context);
        titleText = new TextView (this.context);
        backgroundView = new View (this.context);
        overlayView = new View (this.context);
        adapter = new InstrumentAdapter (this.context, R.layout.custom_list_item, instruments);

        backgroundView.setBackgroundResource (R.drawable.scrbg);
        overlayView.setBackgroundColor (Color.argb(127, 0, 0, 0));

        // ControlPanel.instance must already exist. The add order stacks background, then overlay,
        // then list, then title.
        ControlPanel.instance.addView (backgroundView);
        ControlPanel.instance.addView (overlayView);

        ControlPanel.instance.addView (listView);
        ControlPanel.instance.addView (titleText);
        titleText.bringToFront();
        listView.setAdapter (adapter);
        titleText.setText(this.context.getString (R.string.instruments));
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            public void onItemClick (AdapterView<?> parent, View view, final int position, long id) {
                // item state 2 highlights the chosen row, 0 resets it
                if (ControlPanel.instance.getActiveKey() != position) {
                    ControlPanel.instance.setActiveKey(position);
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (i == position) {
                            adapter.setItemState(i, 2);
                        }
                        else {
                            adapter.setItemState(i, 0);
                        }
                    }
                }
                else {
                    // Tapping the row that is already active clears the active key to -1 and
                    // un-highlights every row.
                    ControlPanel.instance.setActiveKey(-1);
                    for (int i = 0; i < adapter.getCount(); i++) {
                        adapter.setItemState(i, 0);
                    }
                }
                // Set even when the tap deselects, so the list still scrolls back to this row when
                // shown again.
                selectedIndex = position;
                needsLayout = true;
                ControlPanel.instance.setPlaybackEnabled(true);
            }
        });
        titleText.setGravity(Gravity.CENTER);
    }

    public void selectItem(final int position) {
        if (position > adapter.getCount()) return;

        for (int i = 0; i < adapter.getCount(); i++) {
            if (i == position) {
                adapter.setItemState(i, 2);
            }
            else {
                adapter.setItemState(i, 0);
            }
        }
        selectedIndex = position;

        // Scrolling runs 100 ms later on the main looper. It also sets needsLayout, so the next
        // layout pass repositions the children.
        handler.postDelayed(new Runnable() {
            public void run() {
                listView.setSelection(position);
                listView.smoothScrollToPosition(position);
                needsLayout = true;
                listView.invalidate();
            }
        }, 100);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!changed && !needsLayout) return;

        needsLayout = false;

        // Example: a height of 600 gives a 100-pixel title band and a list from top + 100 to
        // bottom - 10, both inset 10 px at the sides. Background and overlay cover the full
        // bounds.
        int h = bottom - top;

        titleText.layout (left + 10, top, right - 10, top + h / 6);

        backgroundView.layout(left, top, right, bottom);
        overlayView.layout(left, top, right, bottom);

        listView.layout(left + 10, top + h / 6, right - 10, bottom - 10);

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Scrolls only when the remembered row lies within the list's current row count.
        if (selectedIndex < listView.getCount()) {
            listView.smoothScrollToPosition(selectedIndex);
        }

        backgroundView.setVisibility(visibility);
        overlayView.setVisibility(visibility);

        listView.setVisibility(visibility);
        titleText.setVisibility(visibility);

        // Raising the views in this order leaves the title above the list, which sits above the
        // dim overlay and the background.
        if (visibility == VISIBLE) {
            backgroundView.bringToFront();
            overlayView.bringToFront();
            listView.bringToFront();
            titleText.bringToFront();
        }
    }


}
