/*
 * Holds indoor and sensor settings read from JSON, split into two nested Gson objects. The Wi-Fi
 * block has a scan ban time, and the sensor block has a lock time, a wait time and a sensor type
 * list. Both nested objects are created at construction with their own defaults, so an absent
 * block or key keeps the default values. getIndoorSettings adapts the Wi-Fi block to the
 * IndoorKpiBaseSettings interface, while the sensor block implements SensorSettings directly.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi;

import com.zalrobex.weplansdk.IndoorAndSensorSettings;
import com.zalrobex.weplansdk.IndoorKpiBaseSettings;
import com.zalrobex.weplansdk.SensorSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class IndoorSettingsResponse implements IndoorAndSensorSettings {
    @SerializedName("wifi")
    @Expose
    @NotNull
    private final WifiSettingsResponse wifiResponse = new IndoorSettingsResponse.WifiSettingsResponse();
    @SerializedName("sensorSettings")
    @Expose
    @NotNull
    private final SensorSettingsResponse sensorSettings = new SensorSettingsResponse();

    @Override
    @NotNull
    public IndoorKpiBaseSettings getIndoorSettings() {
        // Returns a new anonymous adapter on each call. The adapter reads the ban time from the
        // Wi-Fi block each time it is asked rather than copying it up front.
        return new IndoorKpiBaseSettings() {
            @Override
            public long getWifiScanBanTime() {
                return getWifiResponse().getWifiScanBanTimeInMillis();
            }
        };
    }

    @NotNull
    public final IndoorSettingsResponse.SensorSettingsResponse getSensorSettings() {
        return this.sensorSettings;
    }

    @NotNull
    public final IndoorSettingsResponse.WifiSettingsResponse getWifiResponse() {
        return this.wifiResponse;
    }

    /**
     * Sensor block under the sensorSettings key. The constructor seeds lock time, wait time and
     * sensor types from the SensorSettings DEFAULT, and each raw getter and its interface getter
     * return the same field.
     */
    public static final class SensorSettingsResponse implements SensorSettings {
        @SerializedName("lockTime")
        @Expose
        private final long rawLockTime;
        @SerializedName("waitTime")
        @Expose
        private final long rawWaitTime;
        @SerializedName("sensorTypeList")
        @Expose
        @NotNull
        private final List<String> rawSensorTypeList;

        @Override
        public long getLockTimeInMillis() {
            return this.rawLockTime;
        }

        public final long getRawLockTime() {
            return this.rawLockTime;
        }

        @NotNull
        public final List<String> getRawSensorTypeList() {
            return this.rawSensorTypeList;
        }

        public final long getRawWaitTime() {
            return this.rawWaitTime;
        }

        @Override
        @NotNull
        public List<String> getSensorTypeList() {
            return this.rawSensorTypeList;
        }

        @Override
        public long getWaitTimeInMillis() {
            return this.rawWaitTime;
        }

        @Override
        @NotNull
        public String toJsonString() {
            return SensorSettings.SensorSettingsJsonHelper.toJsonString(this);
        }

        public SensorSettingsResponse() {
            SensorSettings.DefaultSensorSettings defaults = SensorSettings.DefaultSensorSettings.DEFAULT;
            this.rawSensorTypeList = defaults.getSensorTypeList();
            this.rawWaitTime = defaults.getWaitTimeInMillis();
            this.rawLockTime = defaults.getLockTimeInMillis();
        }
    }

    /**
     * Wi-Fi block under the wifi key. The ban time defaults to the IndoorKpiBaseSettings DEFAULT
     * value, obtained by a method call when the object is built.
     */
    public static final class WifiSettingsResponse {
        @SerializedName("wifiScanBanTime")
        @Expose
        private final long wifiScanBanTimeInMillis = IndoorKpiBaseSettings.DefaultIndoorKpiBaseSettings.DEFAULT.getWifiScanBanTime();

        public final long getWifiScanBanTimeInMillis() {
            return this.wifiScanBanTimeInMillis;
        }
    }
}
