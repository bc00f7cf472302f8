package com.dortalix.portableorg;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import com.fenmelio.appconsentv3.ui.AppConsentSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Starts the app as StartTest does and plays the user's part: permissions and the consent answer. */
final class AppScreens {
    static final String[] AUDIO_PERMISSIONS = {Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private AppScreens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /**
     * The user answers the activity's pending permission request; the answer reaches the activity
     * the way the system delivers it, which also ends the pending request.
     */
    static void answerPermissions(Activity activity, int requestCode, String[] permissions, boolean granted) {
        int[] results = new int[permissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted)
            grant(permissions);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(Intent.class, answer));
        ShadowLooper.idleMainLooper();
    }

    /** Launches MainActivity and runs the main looper past the splash. */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return activity;
    }

    /** With the start permissions already granted the consent flow starts with the app. */
    static MainActivity startWithAudioPermissions() {
        grant(AUDIO_PERMISSIONS);
        return start();
    }

    /**
     * The consent stand-in outlives a test (its statics stay in the JVM); each test starts with
     * no choices recorded, as on a first install.
     */
    static void noChoicesYet() {
        if (AppConsentSDK.getInstance() != null)
            AppConsentSDK.getInstance().clearConsent();
    }

    /** The user answers the consent notice: vendor id, allowed, vendor id, allowed, ... */
    static void answerNotice(Object... choices) {
        Map<String, Boolean> map = new HashMap<>();
        for (int i = 0; i < choices.length; i += 2)
            map.put((String) choices[i], (Boolean) choices[i + 1]);
        AppConsentSDK.getInstance().saveChoices(map);
        ShadowLooper.idleMainLooper();
    }
}
