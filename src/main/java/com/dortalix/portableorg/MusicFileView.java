/*
 * Lists audio files either from the media content provider with a search box (mode 0) or from the
 * recordings folder with a label (any other mode). Its child views are added to
 * ControlPanel.instance rather than to itself; this view only positions them in onLayout and
 * mirrors its visibility onto them. Tapping an entry marks it selected, opens it through
 * MainActivity, filters the InstrumentPanel by its path and starts playback. The list is filled at
 * construction only when audio read permission is already granted; otherwise populateList has to
 * be called later. MainActivity.This and ControlPanel.instance must exist before construction.
 */
package com.dortalix.portableorg;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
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

public class MusicFileView extends ViewGroup {

    Context context;
    ListView listView;
    EditText searchField;
    View divider;
    FileListAdapter adapter;
    ContentResolver contentResolver;
    TextView infoLabel;
    // 0 shows the search field, otherwise the recordings folder label
    int mode;
    /**
     * Read once in the constructor; used both for loading the folder list and for the label text.
     */
    String musicPath;

    Handler handler;

    public static MusicFileView instance;
    /**
     * Set by an item click; onLayout places the children when the layout changed or this flag is
     * set.
     */
    boolean refreshPending  = false;



    public MusicFileView(Context c, int mode)
    {
        super(c);
        instance = this;

        context = c;

        handler = new Handler(Looper.getMainLooper());

        listView = new ListView(context);
        searchField = new EditText(context);
        infoLabel = new TextView(context);
        divider = new View(context);

        searchField.setTextSize(8.0f);
        infoLabel.setTextSize(10.0f);
        infoLabel.setMaxLines(2);


        adapter = new FileListAdapter(context,  R.layout.file_list_item);

        contentResolver = MainActivity.This.getContentResolver();

        divider.setBackgroundResource(R.drawable.bg_panel);

        // Children go into ControlPanel in this order, divider first, so the divider is drawn
        // beneath the list and the top-row view.
        ControlPanel.instance.addView(divider);

        this.mode = mode;
        musicPath = MainActivity.getMusicPath();

        ControlPanel.instance.addView(listView);

        // Only one of the two top-row views is added, matching the mode.
        if(this.mode == 0)
            ControlPanel.instance.addView(searchField);
        else
            ControlPanel.instance.addView(infoLabel);

        // The label text is set in both modes but the label is only attached to the panel when
        // mode is not 0.
        infoLabel.setText("Recordings : " + musicPath);
        infoLabel.setBackgroundColor(Color.argb(127, 0, 0, 0));


        listView.setTextFilterEnabled(true);
        listView.setBackgroundColor(Color.argb(127, 0, 0, 0));

        listView.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id)
            {

                // The entry is marked selected and playback enabled even when no path is returned;
                // only opening and starting playback need a non-null path.
                String url = adapter.getFilePath(position);

                adapter.markSelected(position);
                adapter.notifyDataSetChanged();

                ControlPanel.instance.setPlaybackEnabled(true);

                refreshPending = true;


                if(url != null)
                {
                    // Open the file first, then narrow the instrument list by its path, then start
                    // playback.
                    MainActivity.openAudio(url);
                    InstrumentPanel.instance.filterList(url);

                    ControlPanel.instance.startSongPlayback();
                }

            }
        });


        searchField.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
            }

            public void onTextChanged(final CharSequence s, int start,
                                      int before, int count)
            {
                // Filtering is applied only in content-provider mode; runOnUiThread runs the body
                // at once when already on the UI thread.
                if(mode == 0)
                {
                    MainActivity.This.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            adapter.getFilter().filter(s);
                            // This local shadows the field and is whatever the list currently
                            // holds, which is null until populateList has set it.
                            ArrayAdapter<?> adapter = (ArrayAdapter<?>) listView.getAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }

                        }
                    });

                }
            }
        });

        int permission;

        // From API 33 (TIRAMISU) audio access is checked with READ_MEDIA_AUDIO, on older versions
        // with READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            permission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_MEDIA_AUDIO);
        } else
        {
            permission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permission == PERMISSION_GRANTED)
        {
            populateList();
        }

    }
    /**
     * Loads entries for the current mode and attaches the adapter to the list.
     */
    public void populateList()
    {
        if (mode == 0)
        {
            adapter.loadFromContentProvider();
            listView.setAdapter(adapter);
        }
        else
        {
            adapter.loadFromFolder(musicPath);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Reloads the same adapter without reattaching it, posted to the UI thread so any thread may
     * call it.
     */
    public void refreshList()
    {
        MainActivity.This.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                if (mode == 0)
                {
                    adapter.loadFromContentProvider();
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    adapter.loadFromFolder(musicPath);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        if(!changed && !refreshPending)
        {
            refreshPending = false;
            return;
        }


        // Worked example: height 200 gives h1 = (200+5)/4 = 51, so the top row spans top to top+51
        // and the list fills the rest down to bottom-5; x2 is right-10, twice the left margin.
        // These bounds are applied directly to the children placed in ControlPanel.
        int height = bottom-top;
        int padding = 5;

        int x1 = left + padding;
        int y1 = top;
        int x2 = right - padding*2;
        int y2 = bottom - padding;


        int h1 = (height+padding)/4;


        // The divider covers the whole area as a backdrop behind the list and the top row.
        divider.layout(left, top, right, bottom);


        if(mode == 0)
        {
            searchField.layout(x1, y1, x2, y1+h1);
            listView.layout(x1, y1+h1, x2, y2);
        }
        else
        {
            infoLabel.layout(x1, y1, x2, y1+h1);
            listView.layout(x1, y1+h1, x2, y2);

        }
    }

    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);

        listView.setVisibility(visibility);
        divider.setVisibility(visibility);

        // bringToFront in the same order the views were added keeps divider below list and list
        // below the top-row view.
        if(visibility == VISIBLE)
        {
            divider.bringToFront();
            listView.bringToFront();

        }
        else
        {
            // When hiding, both top-row views are hidden whatever the mode; the branch below then
            // applies the mode's own view.
            searchField.setVisibility(visibility);
            infoLabel.setVisibility(visibility);
        }

        if(mode == 0)
        {
            searchField.setVisibility(visibility);
            if(visibility == VISIBLE) searchField.bringToFront();
        }
        else
        {
            infoLabel.setVisibility(visibility);
            if(visibility == VISIBLE) infoLabel.bringToFront();
        }

    }

}
