package com.dortalix.portableorg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreTransaction;

/**
 * The subscription ("ads removed") state, from RevenueCat's customer info: paid while an
 * entitlement is active, unpaid until RevenueCat says otherwise.
 */
public class BillingManager {
    private static BillingManager instance;
    private final Context context;
    private boolean subscribed = false;

    public BillingManager(Context context) {
        this.context = context;
        instance = this;
        if (Purchases.isConfigured()) {
            Purchases.getSharedInstance().setUpdatedCustomerInfoListener(this::applyCustomerInfo);
            Purchases.getSharedInstance().getCustomerInfo(customerInfoCallback);
        }
    }

    static BillingManager getInstance(Context context) {
        if (instance == null)
            new BillingManager(context.getApplicationContext());
        return instance;
    }

    boolean isSubscriptionSupported() {
        return subscribed;
    }

    void applyCustomerInfo(CustomerInfo info) {
        setSubscribed(!info.getEntitlements().getActive().isEmpty());
    }

    /**
     * Applies the purchase state; once paid the ads are hidden.
     */
    void setSubscribed(boolean paid) {
        subscribed = paid;
        if (paid && MainActivity.This != null)
            MainActivity.This.hideAds(true);
    }

    void launchBillingActivity() {
        context.startActivity(new Intent(context, BillingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Buys the first package of the current offering; the activity closes when the flow ends.
     */
    void purchase(final Activity activity) {
        if (!Purchases.isConfigured()) {
            activity.finish();
            return;
        }
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(Offerings offerings) {
                Offering offering = offerings.getCurrent();
                if (offering == null || offering.getAvailablePackages().isEmpty()) {
                    activity.finish();
                    return;
                }
                Purchases.getSharedInstance().purchase(new PurchaseParams.Builder(activity, offering.getAvailablePackages().get(0)).build(), new PurchaseCallback() {
                    @Override
                    public void onCompleted(StoreTransaction transaction, CustomerInfo info) {
                        applyCustomerInfo(info);
                        activity.finish();
                    }

                    @Override
                    public void onError(PurchasesError error, boolean userCancelled) {
                        activity.finish();
                    }
                });
            }

            @Override
            public void onError(PurchasesError error) {
                activity.finish();
            }
        });
    }

    /**
     * Asks RevenueCat again once the purchase screen closes.
     */
    void onPurchaseFlowEnded() {
        if (Purchases.isConfigured())
            Purchases.getSharedInstance().getCustomerInfo(customerInfoCallback);
    }

    void release() {
        if (Purchases.isConfigured())
            Purchases.getSharedInstance().removeUpdatedCustomerInfoListener();
    }

    private final ReceiveCustomerInfoCallback customerInfoCallback = new ReceiveCustomerInfoCallback() {
        @Override
        public void onReceived(CustomerInfo info) {
            applyCustomerInfo(info);
        }

        @Override
        public void onError(PurchasesError error) { }
    };
}
