// Stand-in for the Google Play Billing client (not served here): the parameters of an in-app
// message request, which RevenueCat builds when an activity starts.
package com.android.billingclient.api;

public final class InAppMessageParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder addInAppMessageCategoryToShow(int category) {
            return this;
        }

        public InAppMessageParams build() {
            return new InAppMessageParams();
        }
    }
}
