/*
 * Maps a JSON object of per-feature endpoint settings to one EndpointResponse per key, each
 * holding an endpoint string and a region string. Every unversioned key except call has a _v2
 * twin. web_performance_v2, sensor_list_window and mobility_interval stand alone. Each field
 * starts as a fresh EndpointResponse with empty strings, so a key missing from the JSON leaves
 * that default in place rather than null. The getters only hand back the held instances.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class KpiEndpointResponse {

    /**
     * Gson overwrites these final, pre-filled fields by reflection when their key is present, so
     * final here does not fix the value at construction.
     */
    @Expose
    @SerializedName("app_cell_traffic")
    @NotNull
    private final EndpointResponse appCellTraffic = new EndpointResponse();
    @Expose
    @SerializedName("global_throughput")
    @NotNull
    private final EndpointResponse globalThroughput = new EndpointResponse();
    @Expose
    @SerializedName("app_usage")
    @NotNull
    private final EndpointResponse appUsage = new EndpointResponse();
    @Expose
    @SerializedName("battery_usage")
    @NotNull
    private final EndpointResponse batteryUsage = new EndpointResponse();
    @Expose
    @SerializedName("cell_data")
    @NotNull
    private final EndpointResponse cellData = new EndpointResponse();
    @Expose
    @SerializedName("wifi_scan")
    @NotNull
    private final EndpointResponse scanWifi = new EndpointResponse();
    /**
     * The key location maps to the locationGroup field, not to locationCell, which has its own
     * location_cell key.
     */
    @Expose
    @SerializedName("location")
    @NotNull
    private final EndpointResponse locationGroup = new EndpointResponse();
    /**
     * call and phone_call are separate keys with separate fields, and only phone_call has a _v2
     * counterpart.
     */
    @Expose
    @SerializedName("call")
    @NotNull
    private final EndpointResponse call = new EndpointResponse();
    @Expose
    @SerializedName("phone_call")
    @NotNull
    private final EndpointResponse phoneCall = new EndpointResponse();
    /**
     * The key latency is read into the ping field.
     */
    @Expose
    @SerializedName("latency")
    @NotNull
    private final EndpointResponse ping = new EndpointResponse();
    /**
     * The key indoor_outdoor is read into the indoor field.
     */
    @Expose
    @SerializedName("indoor_outdoor")
    @NotNull
    private final EndpointResponse indoor = new EndpointResponse();
    @Expose
    @SerializedName("network_devices")
    @NotNull
    private final EndpointResponse networkDevices = new EndpointResponse();
    @Expose
    @SerializedName("app_stats")
    @NotNull
    private final EndpointResponse appStats = new EndpointResponse();
    @Expose
    @SerializedName("location_cell")
    @NotNull
    private final EndpointResponse locationCell = new EndpointResponse();
    /**
     * The key video_performance is read into the video field.
     */
    @Expose
    @SerializedName("video_performance")
    @NotNull
    private final EndpointResponse video = new EndpointResponse();
    /**
     * The _v2 fields repeat the keys above with a _v2 suffix. Each is its own default instance, so
     * a v2 key missing from the JSON does not fall back to its unversioned value.
     */
    @Expose
    @SerializedName("app_cell_traffic_v2")
    @NotNull
    private final EndpointResponse appCellTrafficV2 = new EndpointResponse();
    @Expose
    @SerializedName("global_throughput_v2")
    @NotNull
    private final EndpointResponse globalThroughputV2 = new EndpointResponse();
    @Expose
    @SerializedName("app_usage_v2")
    @NotNull
    private final EndpointResponse appUsageV2 = new EndpointResponse();
    @Expose
    @SerializedName("battery_usage_v2")
    @NotNull
    private final EndpointResponse batteryUsageV2 = new EndpointResponse();
    @Expose
    @SerializedName("cell_data_v2")
    @NotNull
    private final EndpointResponse cellDataV2 = new EndpointResponse();
    @Expose
    @SerializedName("wifi_scan_v2")
    @NotNull
    private final EndpointResponse scanWifiV2 = new EndpointResponse();
    @Expose
    @SerializedName("location_v2")
    @NotNull
    private final EndpointResponse locationGroupV2 = new EndpointResponse();
    @Expose
    @SerializedName("phone_call_v2")
    @NotNull
    private final EndpointResponse phoneCallV2 = new EndpointResponse();
    @Expose
    @SerializedName("latency_v2")
    @NotNull
    private final EndpointResponse pingV2 = new EndpointResponse();
    @Expose
    @SerializedName("indoor_outdoor_v2")
    @NotNull
    private final EndpointResponse indoorV2 = new EndpointResponse();
    @Expose
    @SerializedName("network_devices_v2")
    @NotNull
    private final EndpointResponse networkDevicesV2 = new EndpointResponse();
    @Expose
    @SerializedName("app_stats_v2")
    @NotNull
    private final EndpointResponse appStatsV2 = new EndpointResponse();
    @Expose
    @SerializedName("location_cell_v2")
    @NotNull
    private final EndpointResponse locationCellV2 = new EndpointResponse();
    @Expose
    @SerializedName("video_performance_v2")
    @NotNull
    private final EndpointResponse videoV2 = new EndpointResponse();
    /**
     * web_performance_v2 has no unversioned twin, so this class has no plain web field.
     */
    @Expose
    @SerializedName("web_performance_v2")
    @NotNull
    private final EndpointResponse webV2 = new EndpointResponse();
    /**
     * sensor_list_window and mobility_interval have no _v2 variants.
     */
    @Expose
    @SerializedName("sensor_list_window")
    @NotNull
    private final EndpointResponse sensorListWindow = new EndpointResponse();
    @Expose
    @SerializedName("mobility_interval")
    @NotNull
    private final EndpointResponse mobilityInterval = new EndpointResponse();

    /**
     * Each getter returns the instance held in its field, either the one Gson parsed or the empty
     * default, and creates nothing per call.
     */
    @NotNull
    public final EndpointResponse getSensorListWindow() {
        return sensorListWindow;
    }

    @NotNull
    public final EndpointResponse getAppCellTraffic() {
        return appCellTraffic;
    }

    @NotNull
    public final EndpointResponse getGlobalThroughput() {
        return globalThroughput;
    }

    @NotNull
    public final EndpointResponse getAppUsage() {
        return appUsage;
    }

    @NotNull
    public final EndpointResponse getBatteryUsage() {
        return batteryUsage;
    }

    @NotNull
    public final EndpointResponse getCellData() {
        return cellData;
    }

    @NotNull
    public final EndpointResponse getScanWifi() {
        return scanWifi;
    }

    @NotNull
    public final EndpointResponse getLocationGroup() {
        return locationGroup;
    }

    /**
     * getCall and getPhoneCall return different entries, read from the call and phone_call keys.
     */
    @NotNull
    public final EndpointResponse getCall() {
        return call;
    }

    @NotNull
    public final EndpointResponse getPhoneCall() {
        return phoneCall;
    }

    @NotNull
    public final EndpointResponse getPing() {
        return ping;
    }

    @NotNull
    public final EndpointResponse getIndoor() {
        return indoor;
    }

    @NotNull
    public final EndpointResponse getNetworkDevices() {
        return networkDevices;
    }

    @NotNull
    public final EndpointResponse getAppStats() {
        return appStats;
    }

    @NotNull
    public final EndpointResponse getLocationCell() {
        return locationCell;
    }

    @NotNull
    public final EndpointResponse getVideo() {
        return video;
    }

    @NotNull
    public final EndpointResponse getAppCellTrafficV2() {
        return appCellTrafficV2;
    }

    @NotNull
    public final EndpointResponse getGlobalThroughputV2() {
        return globalThroughputV2;
    }

    @NotNull
    public final EndpointResponse getAppUsageV2() {
        return appUsageV2;
    }

    @NotNull
    public final EndpointResponse getBatteryUsageV2() {
        return batteryUsageV2;
    }

    @NotNull
    public final EndpointResponse getCellDataV2() {
        return cellDataV2;
    }

    @NotNull
    public final EndpointResponse getScanWifiV2() {
        return scanWifiV2;
    }

    @NotNull
    public final EndpointResponse getLocationGroupV2() {
        return locationGroupV2;
    }

    @NotNull
    public final EndpointResponse getPhoneCallV2() {
        return phoneCallV2;
    }

    @NotNull
    public final EndpointResponse getPingV2() {
        return pingV2;
    }

    @NotNull
    public final EndpointResponse getIndoorV2() {
        return indoorV2;
    }

    @NotNull
    public final EndpointResponse getNetworkDevicesV2() {
        return networkDevicesV2;
    }

    @NotNull
    public final EndpointResponse getAppStatsV2() {
        return appStatsV2;
    }

    @NotNull
    public final EndpointResponse getLocationCellV2() {
        return locationCellV2;
    }

    @NotNull
    public final EndpointResponse getVideoV2() {
        return videoV2;
    }

    @NotNull
    public final EndpointResponse getWebV2() {
        return webV2;
    }

    @NotNull
    public final EndpointResponse getMobilityInterval() {
        return mobilityInterval;
    }

    /**
     * One endpoint and region pair; Gson fills both strings, and with no setters the shown API
     * cannot change them afterwards.
     */
    public static final class EndpointResponse {
        /**
         * Read from the endpoint key of this entry's JSON object; it stays empty when that key is
         * absent.
         */
        @Expose
        @SerializedName("endpoint")
        @NotNull
        private final String endpoint;
        @Expose
        @SerializedName("region")
        @NotNull
        private final String region;

        // Assigned in the constructor so the fields are not compile-time constants and Gson's values are read
        public EndpointResponse() {
            endpoint = "";
            region = "";
        }

        /**
         * Returns the parsed endpoint, or the empty string from the constructor when Gson did not
         * set one.
         */
        @NotNull
        public final String getEndpoint() {
            return endpoint;
        }

        @NotNull
        public final String getRegion() {
            return region;
        }
    }
}
