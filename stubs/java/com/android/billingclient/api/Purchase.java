// Stand-in for the Google Play Billing client's Purchase (com.android.billingclient:billing, not served here).
// No purchase is ever made here, so none is ever built; it names the type RevenueCat's listener takes.
package com.android.billingclient.api;

public final class Purchase {
    private Purchase() {
    }
}
