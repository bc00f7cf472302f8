package com.dortalix.portableorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The terms prompt and the privacy page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class, qualifiers = "w800dp-h480dp-land")
public class PrivacyJobsTest {

    @Test
    public void acceptingTheTermsRecordsTheChoiceAndClosesThePrompt() {
        MainActivity main = OrganRun.start();
        main.initTermsOfService(main, false);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof TermsDialog && prompt.isShowing());

        OrganRun.button(prompt.getWindow().getDecorView(), null).performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), terms.getComponent().getClassName());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, terms).setup().get();
        privacy.acceptButton.performClick();

        assertTrue(OrganRun.prefs().getBoolean("DATA_SDK_ENABLED", false));
        assertTrue(ConsentManager2.isTermsOfServiceInited(main));
        assertFalse(prompt.isShowing());
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void acceptedTermsAreNotAskedAgainUnlessForced() {
        ConsentManager2.setTermsOfServiceInited(OrganRun.app(), true);
        MainActivity main = OrganRun.start();

        main.initTermsOfService(main, false);
        assertNull(ShadowDialog.getLatestDialog());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertEquals(View.GONE, privacy.findViewById(R.id.privacy_action).getVisibility());

        main.initTermsOfService(main, true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TermsDialog);
    }
}
