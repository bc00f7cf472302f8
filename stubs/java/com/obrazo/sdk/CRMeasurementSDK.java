// Stand-in for the Obrazo measurement SDK's entry point (com.obrazo.sdk; the repo holds only parts
// of that SDK, not its measurement core). It keeps whether it was initialized and whether it is
// measuring, and sends nothing.
package com.obrazo.sdk;

import android.content.Context;

import com.obrazo.sdk.workers.TrackingManager;

public final class CRMeasurementSDK {
    private static String clientKey;
    private static boolean initialized;
    private static boolean measuring;

    private CRMeasurementSDK() {
    }

    public static synchronized void init(Context context, String clientKey) {
        CRMeasurementSDK.clientKey = clientKey;
        initialized = true;
    }

    /** Starting works only after init; the listener hears whether it did. */
    public static void startMeasuring(Context context, TrackingManager.OnCompleteListener listener) {
        boolean started;
        synchronized (CRMeasurementSDK.class) {
            if (initialized)
                measuring = true;
            started = measuring;
        }
        if (listener != null)
            listener.onCompleted(started);
    }

    public static synchronized void stopMeasuring(Context context) {
        measuring = false;
    }

    public static synchronized boolean isMeasuring() {
        return measuring;
    }
}
