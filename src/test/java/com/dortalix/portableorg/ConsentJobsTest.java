package com.dortalix.portableorg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cleversolutions.ads.android.CAS;
import com.fenmelio.appconsentv3.ui.AppConsentSDK;
import com.obrazo.sdk.CRMeasurementSDK;
import com.sun.net.httpserver.HttpServer;
import com.zalrobex.utils.init.Weplan;

import info.lanmebex.deviceatlas.deviceinfo.DataCollector;
import io.huq.sourcekit.HISourceKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Consent, the SDKs it switches, DeviceAtlas data and the location permission chain. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class, qualifiers = "w800dp-h480dp-land")
public class ConsentJobsTest {
    static final String OBRAZO = "niUDqsOS", HUQ = "9ZzbbcpP", WEPLAN = "16cMsobC", ADS = "Xl5r0JzP",
            DEVICE_ATLAS = "kPR3kb3r";
    static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    @Before
    public void firstInstall() {
        OrganRun.noChoicesYet();
        // The SDK stand-ins keep their state in the JVM: each starts opposite to the choices below.
        CRMeasurementSDK.stopMeasuring(null);
        HISourceKit.getInstance().recordWithAPIKey("key", null);
        Weplan.Sdk.disable(null);
        CAS.settings.setUserConsent(0);
        PortableOrgApplication.setAdsEnabled(false);
    }

    @Test
    public void theChoicesSwitchEachSdkAndTheLocationRequestsFollowInTurn() {
        MainActivity activity = OrganRun.start();
        ShadowActivity screen = shadowOf(activity);
        assertEquals(103, screen.getLastRequestedPermission().requestCode);

        // The user grants the start permissions: the consent notice comes up and is answered.
        OrganRun.answerPermissions(activity, 103, OrganRun.AUDIO_PERMISSIONS, true);
        assertTrue(AppConsentSDK.isSdkInitialized());
        OrganRun.answerNotice(OBRAZO, true, HUQ, false, WEPLAN, true, ADS, true, DEVICE_ATLAS, false);

        // Ads start with the consent given; the data SDKs wait for the answer on fine location.
        assertEquals(1, CAS.settings.getUserConsent());
        assertTrue(PortableOrgApplication.isAdsEnabled());
        assertEquals(101, screen.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{FINE}, screen.getLastRequestedPermission().requestedPermissions);
        assertFalse(Weplan.Sdk.isEnabled());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
        OrganRun.answerPermissions(activity, 101, new String[]{FINE}, true);

        assertTrue(CRMeasurementSDK.isMeasuring());
        assertFalse(HISourceKit.getInstance().isRecording());
        assertTrue(Weplan.Sdk.isEnabled());
        Intent service = shadowOf(OrganRun.app()).getNextStartedService();
        assertEquals(LocationUpdateService.class.getName(), service.getComponent().getClassName());
        // Then the background location dialog; its OK asks for background location (102).
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(102, screen.getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedLocationStillAppliesTheChoicesAndAsksNoMore() {
        MainActivity activity = OrganRun.startWithAudioPermissions();
        OrganRun.answerNotice(WEPLAN, true, ADS, false);
        assertEquals(2, CAS.settings.getUserConsent());
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

        ShadowAlertDialog.reset();
        OrganRun.answerPermissions(activity, 101, new String[]{FINE}, false);

        assertTrue(Weplan.Sdk.isEnabled());
        assertFalse(HISourceKit.getInstance().isRecording());
        assertTrue(ConsentManager2.isForegroundDecided(activity));
        assertNull(shadowOf(OrganRun.app()).getNextStartedService());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withCoarseLocationDeniedTheChainAsksForItOnceFineIsGranted() {
        OrganRun.grant(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = OrganRun.start();
        OrganRun.answerPermissions(activity, 103, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, false);
        OrganRun.answerNotice(WEPLAN, true);
        OrganRun.answerPermissions(activity, 101, new String[]{FINE}, true);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
    }

    @Test
    public void choicesAnsweredWhileTheMainScreenIsRebuiltStillSetTheAdsConsent() {
        OrganRun.startWithAudioPermissions();
        // The system builds the main screen again; its set-up (and the ad helper) is still posted.
        Robolectric.buildActivity(MainActivity.class).create();

        OrganRun.answerNotice(ADS, true);

        assertEquals(1, CAS.settings.getUserConsent());
    }

    /** Robolectric's clock starts at the epoch; a device's reads days later. */
    static void aDeviceClock() {
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
    }

    @Test
    public void allowedDeviceDataIsPostedToTheCollectorAndDated() throws Exception {
        List<String> posts = Collections.synchronizedList(new ArrayList<>());
        HttpServer collector = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        collector.createContext("/collector/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                posts.add(exchange.getRequestMethod() + " " + body.toString(StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        collector.start();
        try {
            aDeviceClock();
            OrganRun.prefs().edit().putString("DEVICEATLAS_ENDPOINT",
                    "http://127.0.0.1:" + collector.getAddress().getPort() + "/collector/").commit();
            MainActivity activity = OrganRun.startWithAudioPermissions();
            OrganRun.answerNotice(DEVICE_ATLAS, true);

            // Collection runs on its own threads and hands its data back on the main thread.
            assertTrue(OrganRun.await(() -> ConsentManager2.getDeviceAtlasTimestamp(activity) > 0));
            assertEquals(1, posts.size());
            assertTrue(posts.get(0), posts.get(0).startsWith("POST {") && posts.get(0).contains("\"info\""));
        } finally {
            collector.stop(0);
        }
    }

    /** Counts the collection runs the app starts, without collecting. */
    @Implements(DataCollector.class)
    public static class CollectionRuns {
        static int count;

        @Implementation
        protected void collectStats() {
            count++;
        }
    }

    @Test
    @Config(shadows = {Engine.class, CollectionRuns.class})
    public void deviceDataIsCollectedAtMostOnceADay() {
        CollectionRuns.count = 0;
        aDeviceClock();
        long hour = 60 * 60 * 1000;
        ConsentManager2.setDeviceAtlasTimestamp(OrganRun.app(), ShadowSystem.currentTimeMillis() - 23 * hour);
        OrganRun.startWithAudioPermissions();
        OrganRun.answerNotice(DEVICE_ATLAS, true);
        assertEquals(0, CollectionRuns.count);

        ConsentManager2.setDeviceAtlasTimestamp(OrganRun.app(), ShadowSystem.currentTimeMillis() - 25 * hour);
        OrganRun.answerNotice(DEVICE_ATLAS, true, WEPLAN, true);
        assertEquals(1, CollectionRuns.count);
    }
}
