// Stand-in for the CAS ad mediation SDK's InitialConfiguration (com.cleversolutions.ads, not served here).
package com.cleversolutions.ads;

public class InitialConfiguration {
    private final String error;
    private final MediationManager manager;
    private final boolean consentRequired;

    public InitialConfiguration(String error, MediationManager manager, boolean consentRequired) {
        this.error = error;
        this.manager = manager;
        this.consentRequired = consentRequired;
    }

    /** Null when initialization succeeded. */
    public String getError() {
        return error;
    }

    /** No location lookup happens here, so the country is unknown. */
    public String getCountryCode() {
        return null;
    }

    public boolean isConsentRequired() {
        return consentRequired;
    }

    public MediationManager getManager() {
        return manager;
    }
}
