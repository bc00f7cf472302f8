// Stand-in for the AppConsent v3 SDK's entry point (com.fenmelio.appconsentv3, not in the repo).
// It makes the one AppConsent object and hands it over on the main thread, as the SDK does once
// it is ready.
package com.fenmelio.appconsentv3.ui;

import android.os.Handler;
import android.os.Looper;

import com.fenmelio.appconsentv3.AppConsent;
import com.fenmelio.appconsentv3.ui.model.ACConfiguration;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AppConsentSDK {
    private static AppConsent instance;

    private AppConsentSDK() {
    }

    public static synchronized void initialize(String appKey, ACConfiguration configuration,
                                               final Function1<AppConsent, Unit> onReady) {
        if (instance == null)
            instance = new AppConsent(appKey, configuration);
        final AppConsent ready = instance;
        new Handler(Looper.getMainLooper()).post(() -> onReady.invoke(ready));
    }

    public static synchronized boolean isSdkInitialized() {
        return instance != null;
    }

    public static synchronized AppConsent getInstance() {
        return instance;
    }
}
