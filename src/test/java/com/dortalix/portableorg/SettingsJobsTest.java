package com.dortalix.portableorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.view.ViewGroup;

import com.fenmelio.appconsentv3.AppConsent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.class, SettingsJobsTest.Notice.class}, qualifiers = "w800dp-h480dp-land")
public class SettingsJobsTest {

    /** Counts the times the app asks the consent SDK to show its notice even if answered. */
    @Implements(AppConsent.class)
    public static class Notice {
        static int forced;
        @RealObject AppConsent consent;

        @Implementation
        protected boolean tryToDisplayNotice(boolean force) {
            if (force)
                forced++;
            return reflector(Stand.class, consent).tryToDisplayNotice(force);
        }

        @ForType(AppConsent.class)
        interface Stand {
            @Direct
            boolean tryToDisplayNotice(boolean force);
        }
    }

    @Test
    public void privacySettingsShowTheNoticeTheToggleKeepsItsChoiceAndTheLinksOpen() {
        MainActivity main = OrganRun.startWithAudioPermissions();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewSettings view = (ViewSettings) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        Notice.forced = 0;

        view.privacyButton.button.performClick();
        assertEquals(1, Notice.forced);

        assertFalse(view.notificationBanner.toggleButton.isChecked());
        view.notificationBanner.toggleButton.performClick();
        assertTrue(ConsentManager2.isLocationNotificationEnabled(settings));

        while (shadowOf(main).getNextStartedActivity() != null) { }
        view.privacyPolicyButton.button.performClick();
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(ConsentManager2.termsUrl, policy.getDataString());
        view.siteButton.button.performClick();
        assertEquals(ConsentManager2.siteUrl, shadowOf(main).getNextStartedActivity().getDataString());
    }
}
