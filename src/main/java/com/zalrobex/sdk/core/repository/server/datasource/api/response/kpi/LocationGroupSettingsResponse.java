/*
 * Holds the settings used to group locations: distance, accuracy and Wi-Fi limits, plus two Wi-Fi
 * scan timings, all read from JSON by Gson. Unlike the neighbouring classes, the defaults are
 * literal numbers in the constructor rather than values from a DEFAULT object. Several JSON keys
 * differ from the interface names. maxDistance backs getGroupDistanceLimit, maxAccuracy backs
 * getMaxAccuracy, and maxWifi backs getWifiLimit.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi;

import com.zalrobex.weplansdk.LocationGroupKpiSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class LocationGroupSettingsResponse implements LocationGroupKpiSettings {
    @SerializedName("maxDistance")
    @Expose
    private final int maxDistance;
    @SerializedName("maxAccuracy")
    @Expose
    private final int rawAccuracy;
    @SerializedName("minWifiRssi")
    @Expose
    private final int rawMinWifiRssi;
    @SerializedName("maxWifi")
    @Expose
    private final int rawWifi;
    @SerializedName("minTimeTriggerWifiScan")
    @Expose
    private final long rawMinTimeTriggerWifiScan;
    @SerializedName("maxTimeGroupByWifiScan")
    @Expose
    private final long rawMaxTimeGroupByWifiScan;

    // Defaults are assigned here rather than as constant initializers so values set by Gson are not inlined away
    public LocationGroupSettingsResponse() {
        this.maxDistance = 20;
        this.rawAccuracy = 100;
        this.rawMinWifiRssi = -65;
        this.rawWifi = 5;
        // The scan trigger default of 180000 is six times the 30000 given to the grouping window
        // on the next line.
        this.rawMinTimeTriggerWifiScan = 180000L;
        this.rawMaxTimeGroupByWifiScan = 30000L;
    }

    /**
     * Reads maxDistance, the same field that getMaxDistance returns.
     */
    @Override
    public int getGroupDistanceLimit() {
        return this.maxDistance;
    }

    @Override
    public int getMaxAccuracy() {
        return this.rawAccuracy;
    }

    public final int getMaxDistance() {
        return this.maxDistance;
    }

    @Override
    public long getMaxTimeToGroupByWifiScan() {
        return this.rawMaxTimeGroupByWifiScan;
    }

    @Override
    public long getMinTimeTriggerWifiScan() {
        return this.rawMinTimeTriggerWifiScan;
    }

    @Override
    public int getMinWifiRssi() {
        return this.rawMinWifiRssi;
    }

    public final int getRawAccuracy() {
        return this.rawAccuracy;
    }

    public final long getRawMaxTimeGroupByWifiScan() {
        return this.rawMaxTimeGroupByWifiScan;
    }

    public final long getRawMinTimeTriggerWifiScan() {
        return this.rawMinTimeTriggerWifiScan;
    }

    public final int getRawMinWifiRssi() {
        return this.rawMinWifiRssi;
    }

    public final int getRawWifi() {
        return this.rawWifi;
    }

    /**
     * Backed by the maxWifi key; getRawWifi returns the same field.
     */
    @Override
    public int getWifiLimit() {
        return this.rawWifi;
    }
}
