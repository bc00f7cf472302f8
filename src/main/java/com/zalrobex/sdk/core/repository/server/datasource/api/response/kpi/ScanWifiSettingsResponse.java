/*
 * Carries Wi-Fi scan limits parsed from a JSON settings response and exposes them through
 * ScanWifiKpiSettings. Each interface getter and its raw twin return the same field. Values absent
 * from the JSON keep the constructor defaults.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi;

import com.zalrobex.weplansdk.ScanWifiKpiSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ScanWifiSettingsResponse implements ScanWifiKpiSettings {
    /**
     * The JSON key maxWifi feeds getLimit; the key names and the getter names differ, so renaming
     * one side needs care.
     */
    @SerializedName("maxWifi")
    @Expose
    private final int rawLimit;

    @SerializedName("banTime")
    @Expose
    private final long rawBanTime;

    @SerializedName("forceScanBanTime")
    @Expose
    private final long rawForceScanBanTime;

    @SerializedName("minWifiRssi")
    @Expose
    private final int rawMinWifiRssi;

    // Assigned in the constructor so Gson-populated values are not replaced by inlined constants
    public ScanWifiSettingsResponse() {
        rawLimit = 5;
        // 600000 ms equals 10 minutes. Both ban times use this value unless the response overrides
        // them.
        rawBanTime = 600000L;
        rawForceScanBanTime = 600000L;
        // This value is read through getMinRssi. RSSI readings are negative, so a larger number
        // such as -60 is a stronger signal than -65.
        rawMinWifiRssi = -65;
    }

    @Override
    public long getBanTimeInMillis() {
        return rawBanTime;
    }

    @Override
    public long getForceScanWifiBanTimeInMillis() {
        return rawForceScanBanTime;
    }

    @Override
    public int getLimit() {
        return rawLimit;
    }

    @Override
    public int getMinRssi() {
        return rawMinWifiRssi;
    }

    public final long getRawBanTime() {
        return rawBanTime;
    }

    public final long getRawForceScanBanTime() {
        return rawForceScanBanTime;
    }

    public final int getRawLimit() {
        return rawLimit;
    }

    public final int getRawMinWifiRssi() {
        return rawMinWifiRssi;
    }

}
