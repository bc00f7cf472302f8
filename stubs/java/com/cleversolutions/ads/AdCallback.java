// Stand-in for the CAS ad mediation SDK's AdCallback (com.cleversolutions.ads, not served here).
package com.cleversolutions.ads;

public interface AdCallback {
    default void onShown(AdStatusHandler ad) { }

    default void onShowFailed(String message) { }

    default void onClicked() { }

    default void onComplete() { }

    default void onClosed() { }
}
