package com.pelmelix.m2sdk.utils;

/**
 * Provides the shared FirebaseAnalyticsEvents instance, creating it on first use
 */
public final class FirebaseAnalyticsProvider {

    /**
     * The check and assignment are not synchronized, so concurrent first calls can each create an
     * instance; the last write wins.
     */
    public static FirebaseAnalyticsEvents getInstance() {
        if (FirebaseAnalyticsEvents._instance == null) {
            FirebaseAnalyticsEvents._instance = new FirebaseAnalyticsEvents();
        }
        return FirebaseAnalyticsEvents._instance;
    }
}
