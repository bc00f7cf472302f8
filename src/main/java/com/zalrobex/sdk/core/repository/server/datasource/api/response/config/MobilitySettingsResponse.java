/*
 * Groups the two parts of the "mobility" JSON section, "sensor" and "interval". Each part is built
 * with its own defaults, so a missing part keeps them. The class implements no settings interface.
 * SdkConfigResponse calls its two getters, which return the nested objects typed as their settings
 * interfaces.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.config;

import com.zalrobex.weplansdk.MobilityIntervalSettings;
import com.zalrobex.weplansdk.SensorListWindowSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class MobilitySettingsResponse {

    @Expose
    @SerializedName("sensor")
    @NotNull
    private final SensorListWindowSettingsResponse sensorListWindowSettings = new SensorListWindowSettingsResponse();

    /**
     * If "interval" is present, Gson builds a fresh MobilityIntervalSettingsResponse whose
     * initializers supply defaults for any keys the JSON omits.
     */
    @Expose
    @SerializedName("interval")
    @NotNull
    private final MobilityIntervalSettingsResponse mobilityIntervalSettingsResponse = new MobilityIntervalSettingsResponse();

    @NotNull
    public final MobilityIntervalSettings getMobilityIntervalSettings() {
        return mobilityIntervalSettingsResponse;
    }

    @NotNull
    public final SensorListWindowSettings getSensorListWindowSettings() {
        return sensorListWindowSettings;
    }
}
