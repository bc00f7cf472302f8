// Stand-in for the CAS ad mediation SDK's entry point (com.cleversolutions.ads.android, not served here).
// It keeps the settings and the manager it builds; there is no ad network here, so no ad ever loads.
package com.cleversolutions.ads.android;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.AdsSettings;
import com.cleversolutions.ads.ConsentFlow;
import com.cleversolutions.ads.InitialConfiguration;
import com.cleversolutions.ads.InitializationListener;
import com.cleversolutions.ads.MediationManager;

public final class CAS {
    public static final AdsSettings settings = new AdsSettings();

    private static MediationManager manager;

    private CAS() {
    }

    /** The manager the last initialize() made; null before. */
    public static MediationManager getManager() {
        return manager;
    }

    public static ManagerBuilder buildManager() {
        return new ManagerBuilder();
    }

    public static final class ManagerBuilder {
        private String casId = "";
        private ConsentFlow consentFlow;
        private InitializationListener listener;
        private AdType[] adTypes = new AdType[0];
        private boolean testAdMode;

        public ManagerBuilder withCasId(String casId) {
            this.casId = casId;
            return this;
        }

        public ManagerBuilder withConsentFlow(ConsentFlow consentFlow) {
            this.consentFlow = consentFlow;
            return this;
        }

        public ManagerBuilder withCompletionListener(InitializationListener listener) {
            this.listener = listener;
            return this;
        }

        public ManagerBuilder withAdTypes(AdType... adTypes) {
            this.adTypes = adTypes;
            return this;
        }

        public ManagerBuilder withTestAdMode(boolean testAdMode) {
            this.testAdMode = testAdMode;
            return this;
        }

        public MediationManager initialize(Application application) {
            final MediationManager built = new MediationManager(casId, adTypes, testAdMode);
            manager = built;
            final InitializationListener completion = listener;
            if (completion != null) {
                // No ad network can be reached here; the completion says so, as after a failed start.
                new Handler(Looper.getMainLooper()).post(() -> completion.onCASInitialized(
                        new InitialConfiguration("Ad service not available", built, false)));
            }
            return built;
        }
    }
}
