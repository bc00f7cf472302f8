/*
 * Receives the consent SDK's notice callbacks for one ConsentManager2. When presenting the notice
 * fails, it unregisters itself through the owner and logs the throwable. When consent is given, it
 * reads the allowed extra vendors from the owner's consent object and hands them to MainActivity,
 * if one exists.
 */
package com.dortalix.portableorg;

import android.util.Log;

import androidx.annotation.NonNull;

import com.fenmelio.appconsentv3.ui.listener.OnPresentNoticeListener;
import com.fenmelio.appconsentv3.ui.model.ACConsentStatus;

import java.util.Map;

class ConsentNoticeListener implements OnPresentNoticeListener {
    final ConsentManager2 owner;

    @Override
    public void presentConsentError(@NonNull Throwable throwable) {
        ConsentManager2.clearNoticeListener(owner);
        Log.e("AppConsentError", throwable.toString());
    }

    @Override
    public void presentConsentGiven() {
        Log.e("AppConsentPresent", "");
        Map<String, Boolean> map = ConsentManager2.getConsent(owner).getAllExtraVendors(ACConsentStatus.ALLOWED);
        if (MainActivity.getInstance() != null)
            MainActivity.getInstance().applyConsentSDK(map);
    }

    ConsentNoticeListener(ConsentManager2 p) {
        super();
        owner = p;
    }
}
