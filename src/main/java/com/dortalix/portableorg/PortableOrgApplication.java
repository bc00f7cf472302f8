/*
 * Prepares process-wide services at application start: multidex, ad mediation, the in-app
 * purchases library, a forced dark theme and two data-collection SDKs. onCreate skips all of this
 * inside a data SDK's own process, so getAppContext stays null there. The ads-enabled flag is a
 * plain static switch set from outside, and nothing here changes it.
 */
package com.dortalix.portableorg;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.LifecycleObserver;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.obrazo.sdk.CRMeasurementSDK;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.ConsentFlow;
import com.cleversolutions.ads.InitialConfiguration;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;
import com.zalrobex.weplansdk.WeplanSdk;
import com.revenuecat.purchases.LogLevel;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesAreCompletedBy;
import com.revenuecat.purchases.PurchasesConfiguration;

import info.lanmebex.deviceatlas.deviceinfo.DataCollector;

public class PortableOrgApplication
        extends MultiDexApplication
        implements LifecycleObserver {


        private static Context appContext;
        @Override
        protected void attachBaseContext(Context base) {
            // Installing multidex here, before onCreate, lets classes in secondary dex files load
            // during startup.
            super.attachBaseContext(base);
            MultiDex.install(this);
        }

        public MediationManager initCas() {
        return CAS.buildManager()
                .withCasId("YOUR_CAS_ID")
                .withConsentFlow(new ConsentFlow(false))
                .withCompletionListener(PortableOrgApplication::logInitialConfiguration)
                .withAdTypes(AdType.Banner, AdType.Interstitial, AdType.Rewarded, AdType.AppOpen)
            .withTestAdMode(false)
                .initialize(this);
    }

    static boolean adsEnabled = false;

        public static boolean isAdsEnabled() {
            return adsEnabled;
        }

        public static void setAdsEnabled( boolean enabled ) {
            adsEnabled = enabled;
        }

    private static void logInitialConfiguration(InitialConfiguration config) {
        config.getError();
        config.getCountryCode();
        config.isConsentRequired();
        config.getManager();

    }
    @Override
    public void onCreate() {
        super.onCreate();

        // Everything below runs only in the app's own process, never in the SDK's separate one.
        if ( WeplanSdk.isSdkProcess(this)) {
            return;
        }
        initCas();

        appContext = getApplicationContext();
        Purchases.setLogLevel(LogLevel.DEBUG);
        // With purchasesAreCompletedBy set to MY_APP, the library leaves finishing purchase
        // transactions to the app's own code.
        Purchases.configure(new PurchasesConfiguration.Builder(this, getString(R.string.api_key))
                .purchasesAreCompletedBy(PurchasesAreCompletedBy.MY_APP)
                .build());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        DataCollector.init(appContext.getApplicationContext());

// Exceptions from this SDK's setup are swallowed, so they cannot stop application startup.
try {
    CRMeasurementSDK.init(this, "YOUR_OBRAZO_CLIENT_KEY");
}
catch ( Exception ex ) {
}
    }

    /**
     * Null until onCreate has run in the app process.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
