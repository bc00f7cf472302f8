/*
 * Supplies telephony managers for a single-SIM setup: the system TelephonyManager is fetched once,
 * cached in a static field, and returned in a shared list, while both subscription lookups give
 * null.
 */
package com.raltatia.datacollection.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltatia.sdk.current.common.utils.SdkSubscriptionInfo;
import com.raltatia.sdk.current.common.utils.SdkSubscriptionManager;
import com.raltatia.sdk.current.common.utils.TelephonyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultTelephonyUtils implements TelephonyUtils {

    public static TelephonyManager telephonyManager;
    /**
     * Shared by every instance and returned directly, so callers see later changes to it.
     */
    public static final List<TelephonyManager> telephonyManagers =
            Collections.synchronizedList(new ArrayList<TelephonyManager>());

    @Override
    public synchronized List<TelephonyManager> getTelephonyManagers(Context context) {

        // When TelephonyManagerUtils reports the list populated it is returned unchanged;
        // otherwise it is rebuilt from scratch.
        if (TelephonyManagerUtils.isPopulated(telephonyManagers)) return telephonyManagers;

        telephonyManagers.clear();

        TelephonyManager telephonyManager = getTelephonyManager(context);
        // A null manager is left out, so the returned list may be empty.
        if (isValidManager(telephonyManager)) {
            telephonyManagers.add(telephonyManager);
        }

        return telephonyManagers;
    }

    @Override
    public synchronized TelephonyManager getTelephonyManager(Context context) {
        if (telephonyManager == null) {
            // Only the first successful call's context is used; a null result is not cached, so
            // the next call tries again.
            telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    public boolean isValidManager(TelephonyManager telephonyManager) {
        return telephonyManager != null;
    }


    @Override
    public SdkSubscriptionManager getSubscriptionManager(Context context) {
        // Always null here; callers must cope with having no subscription manager.
        return null;
    }

    @Override
    public SdkSubscriptionInfo getSubscriptionInfo(Context context, TelephonyManager tm) {
        return null;
    }
}
