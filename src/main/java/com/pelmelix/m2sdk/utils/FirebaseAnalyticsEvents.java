package com.pelmelix.m2sdk.utils;

/**
 * The SDK's analytics events; FirebaseAnalyticsProvider holds the shared instance.
 */
public final class FirebaseAnalyticsEvents {

    static FirebaseAnalyticsEvents _instance;
}
