// Stand-in for the CAS ad mediation SDK's AdStatusHandler (com.cleversolutions.ads, not served here).
// No ad is ever shown here, so no handler is ever made; the app only names this type.
package com.cleversolutions.ads;

public interface AdStatusHandler {
}
