/*
 * Reads two trigger flags from JSON, badAccuracy and scanWifi, and reports each through both a raw
 * getter and the TriggerSettings method. No constructor sets them, so an absent key leaves the
 * flag false.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.config;

import com.zalrobex.weplansdk.TriggerSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class TriggerSettingsResponse implements TriggerSettings {
    @SerializedName("badAccuracy")
    @Expose
    private boolean badAccuracy;
    @SerializedName("scanWifi")
    @Expose
    private boolean scanWifi;

    public final boolean getBadAccuracy() {
        return this.badAccuracy;
    }

    public final boolean getScanWifi() {
        return this.scanWifi;
    }

    @Override
    public boolean isBadAccuracyTriggerAvailable() {
        return this.badAccuracy;
    }

    @Override
    public boolean isScanWifiTriggerAvailable() {
        return this.scanWifi;
    }
}
