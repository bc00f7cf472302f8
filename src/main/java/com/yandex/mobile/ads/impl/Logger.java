package com.yandex.mobile.ads.impl;

import android.util.Log;

/**
 * Writes the package's messages to the Android log.
 */
final class Logger {
    private static final String TAG = "AdsImpl";

    static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
