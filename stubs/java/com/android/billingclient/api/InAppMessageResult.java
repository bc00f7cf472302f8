// Stand-in for the Google Play Billing client (not served here): the result of an in-app message
// request.
package com.android.billingclient.api;

public final class InAppMessageResult {
    private final int responseCode;

    public InAppMessageResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
