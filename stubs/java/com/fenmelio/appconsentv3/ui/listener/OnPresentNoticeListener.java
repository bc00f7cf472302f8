// Stand-in for the AppConsent v3 SDK's notice listener (com.fenmelio.appconsentv3, not in the repo).
package com.fenmelio.appconsentv3.ui.listener;

public interface OnPresentNoticeListener {
    void presentConsentError(Throwable error);

    void presentConsentGiven();
}
