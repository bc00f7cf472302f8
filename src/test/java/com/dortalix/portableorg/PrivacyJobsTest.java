package com.dortalix.portableorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 34: the terms prompt and the privacy page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class, qualifiers = "w800dp-h480dp-land")
public class PrivacyJobsTest {

    static Button firstButton(View view) {
        if (view instanceof Button)
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = firstButton(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void acceptingTheTermsRecordsTheChoiceAndClosesThePrompt() {
        MainActivity main = AppScreens.start();
        main.initTermsOfService(main, false);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof TermsDialog && prompt.isShowing());

        firstButton(prompt.getWindow().getDecorView()).performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), terms.getComponent().getClassName());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, terms).setup().get();
        privacy.acceptButton.performClick();

        assertTrue(AppScreens.prefs().getBoolean("DATA_SDK_ENABLED", false));
        assertTrue(ConsentManager2.isTermsOfServiceInited(main));
        assertFalse(prompt.isShowing());
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void acceptedTermsAreNotAskedAgainUnlessForced() {
        ConsentManager2.setTermsOfServiceInited(AppScreens.app(), true);
        MainActivity main = AppScreens.start();

        main.initTermsOfService(main, false);
        assertNull(ShadowDialog.getLatestDialog());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertEquals(View.GONE, privacy.findViewById(R.id.privacy_action).getVisibility());

        main.initTermsOfService(main, true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TermsDialog);
    }
}
