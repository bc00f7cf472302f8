// Stand-in for the CAS ad mediation SDK's AdType (com.cleversolutions.ads, not served here).
package com.cleversolutions.ads;

public enum AdType {
    Banner,
    Interstitial,
    Rewarded,
    AppOpen
}
