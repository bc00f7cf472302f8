// Stand-in for the AppConsent v3 SDK's consent object (com.fenmelio.appconsentv3, not in the repo).
// There is no consent server or notice screen here. It keeps the per-vendor choices it is given,
// allows nothing until choices are recorded, and never reports an update. Choices are recorded
// only through saveChoices, the stand-in for a user answering the notice.
package com.fenmelio.appconsentv3;

import android.os.Handler;
import android.os.Looper;

import com.fenmelio.appconsentv3.ui.listener.OnPresentNoticeListener;
import com.fenmelio.appconsentv3.ui.model.ACConfiguration;
import com.fenmelio.appconsentv3.ui.model.ACConsentStatus;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AppConsent {
    private final String appKey;
    private final ACConfiguration configuration;
    /** Extra vendor id to the user's choice; empty until choices are recorded. */
    private final Map<String, Boolean> extraVendors = new LinkedHashMap<>();
    private boolean choicesRecorded;
    private OnPresentNoticeListener noticeListener;

    public AppConsent(String appKey, ACConfiguration configuration) {
        this.appKey = appKey;
        this.configuration = configuration;
    }

    /**
     * True when the notice has to be answered: no choices are recorded yet, or force asks for it
     * again. The answer comes through saveChoices.
     */
    public synchronized boolean tryToDisplayNotice(boolean force) {
        return force || !choicesRecorded;
    }

    /** Each extra vendor mapped to whether its choice equals the given status. */
    public synchronized Map<String, Boolean> getAllExtraVendors(ACConsentStatus status) {
        Map<String, Boolean> result = new HashMap<>();
        for (Map.Entry<String, Boolean> vendor : extraVendors.entrySet()) {
            boolean allowed = Boolean.TRUE.equals(vendor.getValue());
            result.put(vendor.getKey(), status == ACConsentStatus.ALLOWED ? allowed : !allowed);
        }
        return result;
    }

    /** There is no server to hold newer terms, so the check always reports no update. */
    public void checkForUpdate(final Function1<Boolean, Unit> onResult, Function1<Throwable, Unit> onError) {
        new Handler(Looper.getMainLooper()).post(() -> onResult.invoke(false));
    }

    public synchronized void clearConsent() {
        extraVendors.clear();
        choicesRecorded = false;
    }

    public synchronized void setOnPresentNoticeListener(OnPresentNoticeListener listener) {
        noticeListener = listener;
    }

    /**
     * Records the user's answer to the notice (vendor id to allowed), replacing earlier choices,
     * and tells the notice listener that consent was given.
     */
    public void saveChoices(Map<String, Boolean> choices) {
        OnPresentNoticeListener listener;
        synchronized (this) {
            extraVendors.clear();
            extraVendors.putAll(choices);
            choicesRecorded = true;
            listener = noticeListener;
        }
        if (listener != null)
            listener.presentConsentGiven();
    }
}
