// Stand-in for the CAS ad mediation SDK's settings object (com.cleversolutions.ads, not served here).
// It keeps the consent it is told.
package com.cleversolutions.ads;

public class AdsSettings {
    private int userConsent;

    /** 0 undefined, 1 given, 2 denied. */
    public void setUserConsent(int userConsent) {
        this.userConsent = userConsent;
    }

    public int getUserConsent() {
        return userConsent;
    }
}
