package com.pelmelix.m2sdk.data_collection.network;

import android.telephony.TelephonyCallback;

public final class TelephonyCallbackChecker {

    /**
     * Returns true if the receiver can be dynamically cast to TelephonyCallback.
     * Otherwise, return false
     */
    public static boolean isTelephonyCallback(Object obj) {
        // Returns false for null, since instanceof never matches null.
        return obj instanceof TelephonyCallback;
    }
}
