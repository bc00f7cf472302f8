/*
 * Shows the place, country and language names from LocationUpdateService in a list, beside a
 * WebView that searches one of four music services for the tapped name. provider holds the chosen
 * service, while selectedIndex and area hold the last tapped row. Each service button switches
 * provider, reloads the WebView for the current area and rebuilds the list. The YouTube, Spotify
 * and Deezer buttons also try to open the matching app or link through an intent. Row 0, and any
 * load while the list is empty, gets a fixed page per service instead of a search.
 */
package com.dortalix.portableorg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class MusicBrowser extends Activity {

    /**
     * Holds the last tapped row. It is 0 until the first tap, so the first load and every button
     * press before a tap get the fixed page rather than a search.
     */
    private int selectedIndex=0;
    Button youtubeButton, amazonButton, spotifyButton, deezerButton, clearButton;
    ArrayAdapter<String> adapter;
    WebView webView;
    LinearLayout container;
    ListView listView;
    private String area;
    /**
     * Selects the service: 0 Amazon (the start value, matching amazonButton starting selected), 1
     * YouTube, 2 Spotify, and any other value Deezer.
     */
    int provider;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.music_browser);

        provider=0;

        youtubeButton=(Button) findViewById(R.id.youtube_button);
        amazonButton=(Button) findViewById(R.id.amazon_button);
        spotifyButton=(Button) findViewById(R.id.spotify_button);
        deezerButton=(Button) findViewById(R.id.deezer_button);
        youtubeButton.setBackgroundResource(R.drawable.button_background_selector);
        amazonButton.setBackgroundResource(R.drawable.button_background_selector);
        spotifyButton.setBackgroundResource(R.drawable.button_background_selector);
        deezerButton.setBackgroundResource(R.drawable.button_background_selector);
        clearButton = (Button) findViewById(R.id.clear_button);

        amazonButton.setSelected(true);
        webView=(WebView)findViewById(R.id.webview);

        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new InternalWebViewClient());

        listView=findViewById(R.id.listView);
        // The list is filled before the first URL is built, because the URL builders read
        // listView.getCount().
        refreshList();

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v,
                                    int position, long arg3) {
                // The name comes from the adapter field, which refreshList replaces on each button
                // press, so the position is resolved against the list as currently shown.
                area = MusicBrowser.this.adapter.getItem(position);
                selectedIndex = position;
                String url="";
                if (provider == 0) {
                    url=buildAmazonUrl( area, selectedIndex );
                }
                else if (provider == 1) {
                    url=buildYoutubeUrl( area, selectedIndex );
                }
                else if (provider == 2) {
                    url=buildSpotifyUrl( area, selectedIndex );
                }
                else {
                    url=buildDeezerUrl( area, selectedIndex );
                }
                if (v!=null) {
                    v.setSelected(true);
                }
                webView.loadUrl(url);
            }
        });

        // Starts from the service's stored admin area. selectedIndex is still 0 at this point, so
        // the first load is the fixed Amazon page whatever the area is.
        area = LocationUpdateService.getCurrentAdminArea();
        if (area == null) area="";


        String url=buildAmazonUrl( area, selectedIndex );
        webView.loadUrl(url);

        container=(LinearLayout)findViewById(R.id.container_layout);

        amazonButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                provider = 0;
                String url = buildAmazonUrl( area, selectedIndex );
                webView.loadUrl(url);
                youtubeButton.setSelected(false);
                amazonButton.setSelected(true);
                spotifyButton.setSelected(false);
                deezerButton.setSelected(false);
                refreshList();
            }
        });

        youtubeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                provider=1;
                String url = buildYoutubeUrl( area, selectedIndex );
                webView.loadUrl(url);
                // Also tries to open the same URL in whatever app handles it; a failure, such as
                // no matching activity, is ignored.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                catch(Exception Ignored) {}

                youtubeButton.setSelected(true);
                amazonButton.setSelected(false);
                spotifyButton.setSelected(false);
                deezerButton.setSelected(false);
                refreshList();
            }
        });

        spotifyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                provider=2;
                String url = buildSpotifyUrl(area, selectedIndex);
                webView.loadUrl(url);
                // With an empty list it opens a fixed album link through the spotify scheme.
                // Otherwise it asks the Spotify app's main activity to play from a search for
                // area. Any failure, such as the app not being installed, is ignored.
                int count=listView.getCount();
                try {
                    if (count== 0) {
                        Intent intent=new Intent(Intent.ACTION_VIEW); intent.setData(Uri.parse("spotify:album:3XZKAuT6k9XXDQphJSjyyo")); startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
                        intent.setComponent(new ComponentName("com.spotify.music", "com.spotify.music.MainActivity"));
                        intent.putExtra(SearchManager.QUERY, area);
                        startActivity(intent);
                    }
                }
                catch(Exception realErr) {
                }
                youtubeButton.setSelected(false);
                amazonButton.setSelected(false);
                spotifyButton.setSelected(true);
                deezerButton.setSelected(false);
                refreshList();
            }
        });

        deezerButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provider=3;

                String url=buildDeezerUrl( area, selectedIndex );

                webView.loadUrl(url);

                youtubeButton.setSelected(false);
                amazonButton.setSelected(false);
                spotifyButton.setSelected(false);
                deezerButton.setSelected(true);
                refreshList();

                try
                {
                    Intent intent;
                    if (listView.getCount() == 0)
                        intent=new Intent("android.intent.action.VIEW", Uri.parse("deezer://www.deezer.com/album/473813685"));
                    else
                        intent = new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("deezer://"+url.replace("https://", ""))
                        );

                    startActivity(intent);
                }
                catch(Exception realErr) {
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // Asks for confirmation before clearing. If building or showing the dialog
                    // throws, the names are cleared without asking.
                    new AlertDialog.Builder(MusicBrowser.this)
                            .setTitle("")
                            .setMessage(R.string.text_delete_prompt)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {

                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    LocationUpdateService.clearAddress();
                                    // clearAddress replaces the service's list with a new empty
                                    // one, so refreshList must fetch it again for the list to show
                                    // empty.
                                    refreshList();
                                }
                            }
                            )
                    .setNegativeButton(android.R.string.no, null).show();
                }
                catch(Exception realErr)
                {
                    LocationUpdateService.clearAddress();
                    refreshList();
                }
            }
        });
    }

    /**
     * Searches area in the digital music section. It returns a fixed page instead when the list is
     * empty or idx is 0, which is the header row that refreshList inserts.
     */
    String buildAmazonUrl( String area, int idx )
    {
        String url = "https://www.amazon.com/s?k=" + area;
        url += "&i=digital-music";
        if ((listView.getCount() == 0) || (idx==0))
            url="https://www.amazon.com/s?k=B0CF26GPTZ";

        return url;
    }

    /**
     * Follows the same rule as buildAmazonUrl: a search for area, or a fixed playlist page for an
     * empty list or row 0.
     */
    String buildYoutubeUrl( String area, int idx )
    {
        String url="https://music.youtube.com/search?q="+area;
        if ((listView.getCount() == 0) || (idx==0))
            url="https://music.youtube.com/playlist?list=OLAK5uy_lJVQCQ3uJPMSI27mMvk4ZINrXRX_TdjII";
        return url;
    }

    String buildSpotifyUrl( String area, int idx )
    {
        String url="https://open.spotify.com/search/"+area;
        if ((listView.getCount() == 0) || (idx==0))
            url="https://open.spotify.com/album/3XZKAuT6k9XXDQphJSjyyo";

        return url;
    }

    /**
     * For an empty list or row 0 it searches the header text itself instead of area.
     */
    String buildDeezerUrl( String area, int idx )
    {
        String url = "https://www.deezer.com/search/" + area;
        if ((listView.getCount() == 0) || (idx==0))
            url="https://www.deezer.com/search/Arranger Keyboard";
        return url;
    }

    /**
     * Inserts the header Arranger Keyboard at position 0 only when the list has names and its
     * first entry is not already the header, so repeated refreshes add it once. The insert changes
     * the service's own list, so the header is saved with the names on the next fix. A null list
     * leaves the previous adapter in place.
     */
    void refreshList()
    {
        ArrayList names = LocationUpdateService.getLocationNames();
        if (names==null)
            return;

        if (names.size()>0) {
            if (!names.get(0).toString().contentEquals("Arranger Keyboard"))
                names.add(0, "Arranger Keyboard");
        }
        adapter = new ArrayAdapter<>(
                this, 2131558927, names
        );
        listView.setAdapter(adapter);
    }
}
