// Stand-in for the Obrazo measurement SDK's TrackingManager (com.obrazo.sdk.workers; the repo holds
// only parts of that SDK, not this class): the callback type CRMeasurementSDK reports through.
package com.obrazo.sdk.workers;

public final class TrackingManager {
    private TrackingManager() {
    }

    public interface OnCompleteListener {
        void onCompleted(boolean completed);
    }
}
