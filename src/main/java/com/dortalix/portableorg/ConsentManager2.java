/*
 * Keeps app-wide flags in the default shared preferences and drives the consent SDK, passing the
 * vendors the user allowed to MainActivity. Each static get/set pair reads or writes one
 * preference key, and returns false or 0 when the key is absent. Consent handling runs through the
 * single object from getInstance. initConsent either starts the SDK, whose ready callback stores
 * the AppConsent object and registers a ConsentNoticeListener, or reuses an SDK that is already
 * started. Both paths end in applyConsentVendors, which passes the vendors on only when no notice
 * is shown and then asks for an update; if an update is found, consent is cleared and the notice
 * is offered again.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.fenmelio.appconsentv3.AppConsent;
import com.fenmelio.appconsentv3.ui.AppConsentSDK;
import com.fenmelio.appconsentv3.ui.model.ACConfiguration;
import com.fenmelio.appconsentv3.ui.model.ACConsentStatus;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

public class ConsentManager2 {

    public static String termsUrl = "https://www.app-maker.example/terms";
    public static String siteUrl = "https://www.app-maker.example";

    private AppConsent consent = null;
    private boolean initialized = false;
    private Map<String, Boolean> vendorCache = new HashMap<>();
    private static String deviceAtlasPrefKey = "PREF_DEVICEATLAS_MS";

    static ConsentManager2 instance;

    /**
     * Creates the shared object on the first call and returns that same object afterwards; the
     * consent state below lives on it.
     */
    public static ConsentManager2 getInstance() {
        if(instance == null) {
            instance = new ConsentManager2();
        }
        return instance;
    }

    /**
     * Every static flag helper uses this default preferences file, which PitchPlayer also reads
     * for PREF_PITCH, so all keys share one namespace.
     */
    public static SharedPreferences getPreferences(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * apply() queues the disk write, so a read right after this already sees the new value in
     * memory.
     */
    public static void setBackgroundDecided(@NonNull Context context, boolean value) {
        getPreferences(context)
                .edit()
                .putBoolean("BACKGROUND_DECIDED", value)
                .apply();
    }

    public static boolean isBackgroundDecided(@NonNull Context context) {
        return getPreferences(context).getBoolean("BACKGROUND_DECIDED", false);
    }

    public static void setTermsOfServiceInited(@NonNull Context context, boolean value) {
        getPreferences(context)
                .edit()
                .putBoolean("TERMS_OF_SERVICE_INITED", value)
                .apply();
    }

    public static boolean isTermsOfServiceInited(@NonNull Context context) {
        return getPreferences(context).getBoolean("TERMS_OF_SERVICE_INITED", false);
    }

    public static void setForegroundDecided(@NonNull Context context, boolean value) {
        getPreferences(context)
                .edit()
                .putBoolean("FOREGROUND_DECIDED", value)
                .apply();
    }

    public static boolean isForegroundDecided(@NonNull Context context) {
        return getPreferences(context).getBoolean("FOREGROUND_DECIDED", false);
    }

    /**
     * Returns 0 when no timestamp was ever stored.
     */
    public static long getDeviceAtlasTimestamp(@NonNull Context context) {
        return getPreferences(context).getLong(deviceAtlasPrefKey, 0);
    }

    public static void setDeviceAtlasTimestamp(@NonNull Context context, long value) {
        getPreferences(context)
                .edit()
                .putLong(deviceAtlasPrefKey, value)
                .apply();
    }

    public static void setToken(@NonNull Context context, int token) {
        getPreferences(context)
                .edit()
                .putInt("AUDIOSPK_TOKEN", token)
                .apply();
    }

    public static int getToken(@NonNull Context context) {
        return getPreferences(context).getInt("AUDIOSPK_TOKEN", 0);
    }

    public static boolean isBackgroundLocationGranted(@NonNull Context context) {
        return getPreferences(context).getBoolean("BACKGROUND_LOCATION_GRANTED", false);
    }

    public static boolean isLocationNotificationEnabled(@NonNull Context context) {
        return getPreferences(context).getBoolean("LOCATION_NOTIFICATION_ENABLED", false);
    }

    /**
     * Both flags must be true. DATA_SDK_ENABLED defaults to false and the setting flag defaults to
     * true, so storing only DATA_SDK_ENABLED as true gives true, and storing the setting flag as
     * false turns the result off.
     */
    public static boolean isDataSdkEnabled(@NonNull Context context) {
        boolean sdkEnabled = getPreferences(context).getBoolean("DATA_SDK_ENABLED", false);
        // if setting not yet defined, use default value
        boolean settingEnabled = getPreferences(context).getBoolean("DATA_SDK_SETTING_ENABLED", true);
        return sdkEnabled && settingEnabled;
    }

    public static void setDataSdkEnabled(boolean enabled, @NonNull Context context) {
        getPreferences(context)
                .edit()
                .putBoolean("DATA_SDK_ENABLED", enabled)
                .apply();
    }

    /**
     * Asks the SDK to show the notice without forcing it; the returned flag tells whether a notice
     * went up.
     */
    private Boolean tryDisplayNotice() {
        return consent.tryToDisplayNotice(false);
    }

    // applies the allowed vendors when no notice has to be shown
    private void applyConsentVendors() {
        // When a notice is shown, vendors are not applied here; ConsentNoticeListener applies them
        // once consent is given.
        boolean displayed = tryDisplayNotice();
        if(displayed == false) {
            @NonNull
            Map<String, Boolean> map = consent.getAllExtraVendors(ACConsentStatus.ALLOWED);
            // If no MainActivity exists yet, the vendor map is not delivered on this call.
            if(MainActivity.getInstance() != null)
                MainActivity.getInstance().applyConsentSDK(map);
            // The update check runs only on the path where no notice was shown; its result and
            // failure go to onUpdateChecked and onUpdateError.
            requestUpdateCheck();
        }
    }
    private void requestUpdateCheck()
    {
        consent.checkForUpdate(
                value -> onUpdateChecked(value),
                error -> onUpdateError(error)
        );
    }

    /**
     * An update clears the stored consent and offers the notice again, whose outcome then reaches
     * ConsentNoticeListener; Unit.INSTANCE is the return value the SDK's Kotlin callback type
     * requires.
     */
    private Unit onUpdateChecked(Boolean updated) {
        if(updated) {
            consent.clearConsent();
            tryDisplayNotice();
        }
        return Unit.INSTANCE;
    }

    /**
     * Failures of the update check are ignored and leave the current consent as it is.
     */
    private static Unit onUpdateError(Throwable error) {
        return Unit.INSTANCE;
    }
    /**
     * The ready callback fires later, so consent stays null until then; showNotice and getVendors
     * both check for that.
     */
    private void initSdk() {
        AppConsentSDK.initialize(
                "YOUR_APPCONSENT_KEY",
                new ACConfiguration.Builder()
                        .setForceApplyGDPR(true)
                        .setFullScreenMode(false)
                        .build(),
                appConsent -> {
                    // The object must be stored before the listener and applyConsentVendors use it
                    // through this manager.
                    consent = appConsent;
                    appConsent.setOnPresentNoticeListener(new ConsentNoticeListener(this));
                    applyConsentVendors();
                    return Unit.INSTANCE;
                }
        );
    }

    /**
     * Package-level accessors let ConsentNoticeListener reach the private consent object and
     * remove itself.
     */
    static AppConsent getConsent(ConsentManager2 manager) {
        return manager.consent;
    }

    static void clearNoticeListener(ConsentManager2 manager) {
        manager.removeNoticeListener();
    }

    /**
     * Does nothing before the SDK callback has stored the consent object.
     */
    private void removeNoticeListener() {
        if (consent != null) {
            consent.setOnPresentNoticeListener(null);
        }
    }
    /**
     * When the SDK is already started, its existing object is reused, so a second call re-applies
     * the vendors without starting the SDK again.
     */
    void initConsent() {
        if (!AppConsentSDK.isSdkInitialized()) {
            initSdk();
        }
        else {
            if(consent == null) consent = AppConsentSDK.getInstance();
            applyConsentVendors();
        }
        initialized = true;
    }
    /**
     * Passes true where the automatic path passes false; before the SDK is ready, this returns
     * false without trying.
     */
    public Boolean showNotice() {
        if(AppConsentSDK.isSdkInitialized() && consent != null) {
            return consent.tryToDisplayNotice(true);
        }
        return false;
    }

    /**
     * Until the consent object exists, this returns vendorCache instead of querying the SDK.
     */
    public Map<String, Boolean> getVendors() {
        if(consent != null) {
            return consent.getAllExtraVendors(ACConsentStatus.ALLOWED);
        }
        return vendorCache;
    }
}
