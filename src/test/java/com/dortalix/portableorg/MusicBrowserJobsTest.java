package com.dortalix.portableorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The music browser searches the providers for the kept place names. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class, qualifiers = "w800dp-h480dp-land")
public class MusicBrowserJobsTest {

    @Test
    public void eachProviderSearchesThePickedPlaceAndClearAsksFirst() {
        // The location service kept two names; started again, it loads them.
        OrganRun.prefs().edit().putString("PREF_ADDRESS", "[\"Zurich\",\"Switzerland\"]").commit();
        Robolectric.buildService(LocationUpdateService.class).create();
        MusicBrowser browser = Robolectric.buildActivity(MusicBrowser.class).setup().get();
        ListView list = browser.findViewById(R.id.listView);
        ShadowWebView web = shadowOf((WebView) browser.findViewById(R.id.webview));
        assertEquals(3, list.getCount());

        shadowOf(list).performItemClick(1);
        assertEquals("https://www.amazon.com/s?k=Zurich&i=digital-music", web.getLastLoadedUrl());
        browser.findViewById(R.id.youtube_button).performClick();
        assertEquals("https://music.youtube.com/search?q=Zurich", web.getLastLoadedUrl());
        assertEquals("https://music.youtube.com/search?q=Zurich", shadowOf(browser).getNextStartedActivity().getDataString());
        browser.findViewById(R.id.spotify_button).performClick();
        assertEquals("https://open.spotify.com/search/Zurich", web.getLastLoadedUrl());
        Intent spotify = shadowOf(browser).getNextStartedActivity();
        assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, spotify.getAction());
        assertEquals("Zurich", spotify.getStringExtra(SearchManager.QUERY));
        browser.findViewById(R.id.deezer_button).performClick();
        assertEquals("deezer://www.deezer.com/search/Zurich", shadowOf(browser).getNextStartedActivity().getDataString());
        shadowOf(list).performItemClick(2);
        assertEquals("https://www.deezer.com/search/Switzerland", web.getLastLoadedUrl());

        browser.findViewById(R.id.clear_button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(3, list.getCount());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getCount());
        assertTrue(LocationUpdateService.getLocationNames().isEmpty());
        assertEquals("[]", OrganRun.prefs().getString("PREF_ADDRESS", null));
    }
}
