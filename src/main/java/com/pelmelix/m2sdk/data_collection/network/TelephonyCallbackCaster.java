/*
 * Casts an object to TelephonyCallback; a wrong type throws ClassCastException.
 */
package com.pelmelix.m2sdk.data_collection.network;

import android.telephony.TelephonyCallback;

public final class TelephonyCallbackCaster {

    public static TelephonyCallback cast(Object obj) {
        return (TelephonyCallback) obj;
    }
}
