package com.dortalix.portableorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The menu grid's links, the options menu, the website and music-browser buttons, the back key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.class, ReadyAds.class}, qualifiers = "w800dp-h480dp-land", application = OrganRun.LocalStore.class)
public class MenuJobsTest {
    private static final String STORE_PAGE = "market://details?id=com.dortalix.portableorg";

    private MainActivity activity;

    @Before
    public void start() {
        activity = OrganRun.launch().get();
        ReadyAds.shown.clear();
    }

    @After
    public void adsOff() {
        PortableOrgApplication.setAdsEnabled(false);
    }

    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String viewed() {
        Intent intent = OrganRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static String startedClass() {
        return OrganRun.nextStarted().getComponent().getClassName();
    }

    @Test
    public void menuGridLinksOpenTheirPages() {
        AdHelper.from(activity).initialize();
        ButtonPanel grid = InstrumentPanel.instance.headerPanel;

        OrganRun.tap(grid.buttons[11]);
        assertTrue(sharedText(OrganRun.nextStarted()).startsWith("https://play.google.com/store/apps/details?id=com.dortalix.portableorg"));
        OrganRun.tap(grid.buttons[12]);
        assertEquals("https://www.facebook.com/examplestudio", viewed());
        OrganRun.tap(grid.buttons[13]);
        assertEquals("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", viewed());
        OrganRun.tap(grid.buttons[14]);
        Intent instagram = OrganRun.nextStarted();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("https://instagram.com/_u/examplestudio", instagram.getDataString());
        OrganRun.tap(grid.buttons[15]);
        assertEquals("https://www.developer.example", viewed());
        OrganRun.tap(grid.buttons[16]);
        assertEquals(STORE_PAGE, viewed());
        OrganRun.tap(grid.buttons[17]);
        assertEquals(SettingsActivity.class.getName(), startedClass());
        assertEquals("[interstitial]", ReadyAds.shown.toString());
        assertNull(OrganRun.nextStarted());
    }

    /** A browser installed: it opens any web page the test names. */
    private static ResolveInfo browser() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.browser";
        info.activityInfo.name = "org.example.browser.Browser";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "org.example.browser";
        return info;
    }

    @Test
    public void optionsMenuItemsDoWhatTheyAreFor() {
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        int[] labels = {R.string.ads_suppression, R.string.other_apps, R.string.developer_website,
                R.string.leaveToRate, R.string.stop_playback};
        assertEquals(labels.length, menu.size());
        for (int i = 0; i < labels.length; i++)
            assertEquals(activity.getString(labels[i]), menu.getItem(i).getTitle().toString());

        shadowOf(activity).clickMenuItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(sharedText(OrganRun.nextStarted()).contains("id=com.dortalix.portableorg"));
        shadowOf(activity).clickMenuItem(2);
        assertEquals(AdsActivity.class.getName(), startedClass());
        shadowOf(activity).clickMenuItem(3);
        ShadowLooper.idleMainLooper();
        assertEquals("https://www.developer.example", viewed());
        shadowOf(activity).clickMenuItem(4);
        assertEquals(STORE_PAGE, viewed());
        shadowOf(activity).clickMenuItem(5);
        assertEquals(BillingActivity.class.getName(), startedClass());
    }

    @Test
    public void withoutAStoreAppRatingOpensTheStoreWebPage() {
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dortalix.portableorg")),
                browser());

        shadowOf(activity).clickMenuItem(4);

        assertEquals("https://play.google.com/store/apps/details?id=com.dortalix.portableorg", viewed());
    }

    @Test
    public void websiteAndMusicBrowserButtons() {
        ControlPanel panel = MainActivity.getControlPanel(activity);

        OrganRun.click(panel, "websiteButton");
        Intent site = OrganRun.nextStarted();
        assertEquals("https://www.music-apps.example", site.getDataString());
        assertTrue((site.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        OrganRun.click(panel, "musicBrowserButton");
        assertEquals(MusicBrowser.class.getName(), startedClass());
    }

    @Test
    public void whenNoAppOpensTheSiteTheInstagramPageOpens() {
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplestudio/")),
                browser());

        OrganRun.click(MainActivity.getControlPanel(activity), "websiteButton");

        assertEquals("https://www.instagram.com/examplestudio/", viewed());
    }

    @Test
    public void backAsksAndExits() {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
        assertFalse(activity.isFinishing());

        OrganRun.button(dialog.getWindow().getDecorView(), activity.getString(R.string.ok)).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelKeepsTheAppOpen() {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();

        OrganRun.button(dialog.getWindow().getDecorView(), activity.getString(R.string.cancel)).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
