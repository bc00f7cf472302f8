package com.dortalix.portableorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cleversolutions.ads.android.CASBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The unlicensed overlay, the purchase, the resume. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.class, ReadyAds.class}, qualifiers = "w800dp-h480dp-land", application = OrganRun.LocalStore.class)
public class AdJobsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ControlPanel panel;

    @Before
    public void start() {
        controller = OrganRun.launch();
        activity = controller.get();
        panel = MainActivity.getControlPanel(activity);
        AdHelper.from(activity).initialize();
        ReadyAds.shown.clear();
        Engine.calls.clear();
    }

    @After
    public void adsOff() {
        PortableOrgApplication.setAdsEnabled(false);
    }

    private View helpBadge() {
        return OrganRun.field(panel, "helpBadge");
    }

    private static CASBannerView banner(View view) {
        if (view instanceof CASBannerView)
            return (CASBannerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CASBannerView found = banner(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private AlertDialog tapTokenBadge() {
        panel.tokenBadge.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void unlicensedOverlay() throws InterruptedException {
        assertTrue(helpBadge().isShown());
        assertTrue(panel.tokenBadge.isShown());
        assertTrue(panel.instagramButton.isShown());
        assertEquals(View.VISIBLE, banner(activity.getWindow().getDecorView()).getVisibility());
        // The badges swap colours at once and every 30 s after.
        assertTrue(OrganRun.await(() -> ((TextView) panel.tokenBadge.getChildAt(0)).getCurrentTextColor() == Color.LTGRAY));

        helpBadge().performClick();
        assertEquals(BillingActivity.class.getName(), OrganRun.nextStarted().getComponent().getClassName());

        tapTokenBadge().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[rewarded]", ReadyAds.shown.toString());
    }

    @Test
    public void withNoTokensTheBadgeOffersARewardedAdAndCancelShowsAnInterstitial() {
        assertTrue(OrganRun.text(panel.tokenBadge).endsWith(activity.getString(R.string.rewarded_ad)));

        tapTokenBadge().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("[interstitial]", ReadyAds.shown.toString());
    }

    @Test
    public void withTokensCancelCostsATokenInsteadOfAnAd() {
        ConsentManager2.setToken(activity, 3);

        tapTokenBadge().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(ReadyAds.shown.isEmpty());
        assertTrue(OrganRun.text(panel.tokenBadge).endsWith(" 2 Tokens"));
        assertEquals(2, ConsentManager2.getToken(activity));
    }

    @Test
    public void purchaseStaysUnpaidHereAndAPaidStateHidesTheAds() throws InterruptedException {
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(5));
        Intent purchase = OrganRun.nextStarted();
        assertEquals(BillingActivity.class.getName(), purchase.getComponent().getClassName());

        OrganRun.LocalStore.requests.clear();
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, purchase).setup().get();
        assertTrue(OrganRun.await(billing::isFinishing));
        assertTrue(OrganRun.LocalStore.requests.stream().anyMatch(path -> path.endsWith("/offerings")));
        assertFalse(MainActivity.getLicenseManager(activity).isSubscriptionSupported());
        assertTrue(helpBadge().isShown());

        MainActivity.getLicenseManager(activity).setSubscribed(true);

        assertFalse(helpBadge().isShown());
        assertFalse(panel.tokenBadge.isShown());
        assertFalse(panel.instagramButton.isShown());
        assertEquals(View.GONE, banner(activity.getWindow().getDecorView()).getVisibility());
    }

    @Test
    public void resumeShowsAReadyInterstitialSetsUpThePanelAndLaysOutNowAndAfter5s() {
        controller.pause();
        panel.layoutRequested = false;

        controller.resume();

        assertEquals("[interstitial]", ReadyAds.shown.toString());
        assertSame(activity, ReadyAds.over);
        assertEquals(1, Engine.callsOf("setKeyBounds").size());
        ShadowLooper.idleMainLooper();
        assertTrue(panel.layoutRequested);
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertEquals(1, Engine.callsOf("setKeyBounds").size());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(2, Engine.callsOf("setKeyBounds").size());
    }
}
