// Stand-in for the Google Play Billing client (com.android.billingclient:billing, not served here),
// with only the members RevenueCat touches when it is configured. There is no Play Store here:
// the connection always finishes with BILLING_UNAVAILABLE and is never ready, so nothing is ever paid.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract BillingResult isFeatureSupported(String feature);

    public abstract BillingResult showInAppMessages(android.app.Activity activity, InAppMessageParams params,
            InAppMessageResponseListener listener);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new Unavailable();
        }
    }

    /** The only client here: no billing service to bind to. */
    private static final class Unavailable extends BillingClient {
        private static final String MESSAGE = "Billing is not available on this device";

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public void startConnection(final BillingClientStateListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onBillingSetupFinished(
                    BillingResult.newBuilder().setResponseCode(BillingResponseCode.BILLING_UNAVAILABLE)
                            .setDebugMessage(MESSAGE).build()));
        }

        @Override
        public void endConnection() {
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            return BillingResult.newBuilder().setResponseCode(BillingResponseCode.BILLING_UNAVAILABLE)
                    .setDebugMessage(MESSAGE).build();
        }

        @Override
        public BillingResult showInAppMessages(android.app.Activity activity, InAppMessageParams params,
                InAppMessageResponseListener listener) {
            return BillingResult.newBuilder().setResponseCode(BillingResponseCode.BILLING_UNAVAILABLE)
                    .setDebugMessage(MESSAGE).build();
        }
    }
}
