package com.dortalix.portableorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.fenmelio.appconsentv3.ui.AppConsentSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The app starts through its own code, as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class, qualifiers = "w800dp-h480dp-land")
public class StartTest {

    @Before
    public void clearEngine() {
        Engine.calls.clear();
    }

    @Test
    public void startsTheEngineAndTheKeyboardAndAsksForPermissions() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        assertTrue(Engine.last("AudiosIO").endsWith(", false]"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(103, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        ControlPanel panel = MainActivity.getControlPanel(activity);
        assertTrue(panel.isShown());
        // The instrument list, the rhythm list and the centre panel have room beside the empty banner.
        assertTrue(InstrumentPanel.instance.getHeight() > 0);
        assertTrue(panel.leftList.getHeight() > 0 && panel.leftList.getChildCount() > 0);
        assertTrue(panel.rightList.getHeight() > 0 && panel.rightList.getChildCount() > 0);
        assertEquals(84, MainActivity.getPianoView(activity).keyViews.size());
        assertFalse(MainActivity.isLicensed(activity));
        // onLayoutOK after the splash hands the visible keys to the engine.
        assertNotNull(Engine.last("setKeyBounds"));
    }

    @Test
    public void withPermissionsGrantedTheConsentFlowStarts() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_MEDIA_AUDIO);
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        assertTrue(AppConsentSDK.isSdkInitialized());
    }
}
