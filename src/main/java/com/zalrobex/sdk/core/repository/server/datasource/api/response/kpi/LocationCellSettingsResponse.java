/*
 * Maps location and cell KPI settings from JSON: minimum accuracy, maximum elapsed time, geohash
 * level and cell ban time. The constructor copies all four from the interface's DEFAULT, so Gson
 * leaves those in place for keys the response omits. Each value has a raw getter and an interface
 * getter that return the same field. toJsonString passes this object to a shared helper.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi;

import com.zalrobex.weplansdk.LocationCellKpiSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class LocationCellSettingsResponse implements LocationCellKpiSettings {
    @SerializedName("locationMinAccuracy")
    @Expose
    private final int rawLocationMinAccuracy;
    /**
     * The JSON key names no unit, but getLocationMaxTimeElapsedMillis returns this value as millis
     * without any conversion.
     */
    @SerializedName("locationMaxElapsedTime")
    @Expose
    private final int rawLocationMaxElapsedTime;
    /**
     * getLocationGeohashLevel returns this as is, and no range is checked here.
     */
    @SerializedName("locationGeohashLevel")
    @Expose
    private final int rawGeohashLevel;
    @SerializedName("cellBanTime")
    @Expose
    private final long rawCellBanTime;

    @Override
    public long getCellBanTime() {
        return rawCellBanTime;
    }

    @Override
    public int getLocationGeohashLevel() {
        return rawGeohashLevel;
    }

    @Override
    public int getLocationMaxTimeElapsedMillis() {
        return rawLocationMaxElapsedTime;
    }

    @Override
    public int getLocationMinAccuracy() {
        return rawLocationMinAccuracy;
    }

    public final long getRawCellBanTime() {
        return rawCellBanTime;
    }

    public final int getRawGeohashLevel() {
        return rawGeohashLevel;
    }

    public final int getRawLocationMaxElapsedTime() {
        return rawLocationMaxElapsedTime;
    }

    public final int getRawLocationMinAccuracy() {
        return rawLocationMinAccuracy;
    }

    @Override
    @NotNull
    public String toJsonString() {
        return LocationCellKpiSettings.LocationCellKpiSettingsJsonHelper.toJsonString(this);
    }

    public LocationCellSettingsResponse() {
        LocationCellKpiSettings.DefaultLocationCellKpiSettings defaults = LocationCellKpiSettings.DefaultLocationCellKpiSettings.DEFAULT;
        this.rawLocationMinAccuracy = defaults.getLocationMinAccuracy();
        this.rawLocationMaxElapsedTime = defaults.getLocationMaxTimeElapsedMillis();
        this.rawGeohashLevel = defaults.getLocationGeohashLevel();
        this.rawCellBanTime = defaults.getCellBanTime();
    }
}
