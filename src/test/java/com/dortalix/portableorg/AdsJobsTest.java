package com.dortalix.portableorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** The promo screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class, qualifiers = "w800dp-h480dp-land")
public class AdsJobsTest {

    /** The options menu's promo item opens the promo screen. */
    static AdsActivity openPromo() {
        MainActivity main = OrganRun.start();
        main.onOptionsItemSelected(new RoboMenuItem(2));
        Intent promo = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AdsActivity.class, promo).setup().get();
    }

    @Test
    public void theImageOpensTheStoreAndCloseReturns() {
        AdsActivity promo = openPromo();
        assertTrue(AdHelper.adShownTime > 0);

        promo.findViewById(R.id.adImageView).performClick();
        Intent store = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dortalix.audiostudio", store.getDataString());

        promo.findViewById(R.id.closeAdsButton).performClick();
        assertEquals(0, AdHelper.adShownTime);
        assertTrue(promo.isFinishing());
    }

    @Test
    public void withTheStudioInstalledTheImageOpensTheArranger() {
        PackageInfo studio = new PackageInfo();
        studio.packageName = "com.dortalix.audiostudio";
        studio.applicationInfo = new ApplicationInfo();
        studio.applicationInfo.packageName = studio.packageName;
        shadowOf(OrganRun.app().getPackageManager()).installPackage(studio);
        AdsActivity promo = openPromo();

        promo.findViewById(R.id.adImageView).performClick();

        assertEquals("https://play.google.com/store/apps/details?id=com.dortalix.arrangerkeyboard",
                shadowOf(promo).getNextStartedActivity().getDataString());
    }
}
