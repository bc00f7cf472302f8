// Stand-in for the AppConsent v3 SDK's consent status (com.fenmelio.appconsentv3, not in the repo).
package com.fenmelio.appconsentv3.ui.model;

public enum ACConsentStatus {
    ALLOWED,
    DISALLOWED
}
