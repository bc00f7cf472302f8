// Stand-in for the CAS ad mediation SDK's ConsentFlow (com.cleversolutions.ads, not served here).
package com.cleversolutions.ads;

public class ConsentFlow {
    private final boolean enabled;

    public ConsentFlow(boolean isEnabled) {
        this.enabled = isEnabled;
    }
}
