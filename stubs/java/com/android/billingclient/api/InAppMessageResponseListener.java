// Stand-in for the Google Play Billing client (not served here): hears the result of an in-app
// message request.
package com.android.billingclient.api;

public interface InAppMessageResponseListener {
    void onInAppMessageResponse(InAppMessageResult result);
}
