/*
 * Holds the per-KPI configuration objects that Gson fills from a JSON object keyed web, video,
 * indoor, ping and so on, and serves them through the KpiConfigSource interface. For each KPI
 * kind, a KpiSetting getter returns the stored object itself. For kinds that carry extra settings,
 * a second getter asks that same object for getCustomKpiConfig() and casts the result to the
 * matching response type. A key absent from the JSON leaves its field null, and both getters for
 * that kind then return null. getSetting and toJsonString pass this instance to
 * KpiConfigSource.DefaultImpls, so those defaults receive the values held here.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response;

import com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi.AppStatsKpiSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi.BaseKpiConfig;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi.CellDataSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi.IndoorSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi.KpiConfig;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi.LocationCellSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi.LocationGroupSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi.NetworkDevicesSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi.PingResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi.ProfileThroughputSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi.ScanWifiSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi.VideoSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi.WebSettingsResponse;
import com.zalrobex.weplansdk.IndoorAndSensorSettings;
import com.zalrobex.weplansdk.PingKpiSettings;
import com.zalrobex.weplansdk.KpiConfigSource;
import com.zalrobex.weplansdk.WebSettings;
import com.zalrobex.weplansdk.NetworkDevicesSettings;
import com.zalrobex.weplansdk.CellDataSettings;
import com.zalrobex.weplansdk.LocationCellKpiSettings;
import com.zalrobex.weplansdk.AppStatsKpiSettings;
import com.zalrobex.weplansdk.ProfileThroughputKpiSettings;
import com.zalrobex.weplansdk.KpiSetting;
import com.zalrobex.weplansdk.VideoKpiSettings;
import com.zalrobex.weplansdk.KpiKind;
import com.zalrobex.weplansdk.ScanWifiKpiSettings;
import com.zalrobex.weplansdk.JsonConvertible;
import com.zalrobex.weplansdk.LocationGroupKpiSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converter class from BaseKpiConfig and json
 */
public final class KpiConfigResponse implements KpiConfigSource, JsonConvertible {

    @Expose
    @SerializedName("web")
    @Nullable
    private KpiConfig.Web configWeb;
    @Expose
    @SerializedName("video")
    @Nullable
    private KpiConfig.Video configVideo;
    @Expose
    @SerializedName("indoor")
    @Nullable
    private KpiConfig.Indoor configIndoor;
    @Expose
    @SerializedName("ping")
    @Nullable
    private KpiConfig.Ping configPing;
    @Expose
    @SerializedName("scanWifi")
    @Nullable
    private KpiConfig.ScanWifi configScanWifi;
    @Expose
    @SerializedName("networkDevices")
    @Nullable
    private KpiConfig.NetworkDevices configNetworkDevices;
    @Expose
    @SerializedName("cellData")
    @Nullable
    private KpiConfig.CellData configCellData;
    @Expose
    @SerializedName("locationCell")
    @Nullable
    private KpiConfig.LocationCell configLocationCell;
    @Expose
    @SerializedName("appStats")
    @Nullable
    private KpiConfig.AppStats configAppStats;
    @Expose
    @SerializedName("locationGroup")
    @Nullable
    private KpiConfig.LocationGroup configLocationGroup;
    /**
     * Battery, phone call, app usage and app cell traffic get only a KpiSetting getter further
     * down; no custom settings are read from these four.
     */
    @Expose
    @SerializedName("battery")
    @Nullable
    private KpiConfig.Battery configBattery;
    @Expose
    @SerializedName("phoneCall")
    @Nullable
    private KpiConfig.PhoneCall configPhoneCall;
    @Expose
    @SerializedName("appUsage")
    @Nullable
    private KpiConfig.AppUsage configAppUsage;
    /**
     * Global throughput feeds two interface methods: getGlobalThrouhputKpiSetting returns it
     * unchanged, and getProfileThroughputSettings reads its custom config.
     */
    @Expose
    @SerializedName("globalThroughput")
    @Nullable
    private KpiConfig.GlobalThroughput configGlobalThroughput;
    @Expose
    @SerializedName("appCellTraffic")
    @Nullable
    private KpiConfig.AppCellTraffic configAppCellTraffic;

    /**
     * These getters return whatever Gson or a setter last stored, or null when neither did; the
     * interface methods further down read the same fields.
     */
    @Nullable
    public final KpiConfig.Web getConfigWeb() {
        return configWeb;
    }

    @Nullable
    public final KpiConfig.Video getConfigVideo() {
        return configVideo;
    }

    @Nullable
    public final KpiConfig.Indoor getConfigIndoor() {
        return configIndoor;
    }

    @Nullable
    public final KpiConfig.Ping getConfigPing() {
        return configPing;
    }

    @Nullable
    public final KpiConfig.ScanWifi getConfigScanWifi() {
        return configScanWifi;
    }

    @Nullable
    public final KpiConfig.NetworkDevices getConfigNetworkDevices() {
        return configNetworkDevices;
    }

    @Nullable
    public final KpiConfig.CellData getConfigCellData() {
        return configCellData;
    }

    @Nullable
    public final KpiConfig.LocationCell getConfigLocationCell() {
        return configLocationCell;
    }

    @Nullable
    public final KpiConfig.AppStats getConfigAppStats() {
        return configAppStats;
    }

    @Nullable
    public final KpiConfig.LocationGroup getConfigLocationGroup() {
        return configLocationGroup;
    }

    @Nullable
    public final KpiConfig.Battery getConfigBattery() {
        return configBattery;
    }

    @Nullable
    public final KpiConfig.PhoneCall getConfigPhoneCall() {
        return configPhoneCall;
    }

    @Nullable
    public final KpiConfig.AppUsage getConfigAppUsage() {
        return configAppUsage;
    }

    @Nullable
    public final KpiConfig.GlobalThroughput getConfigGlobalThroughput() {
        return configGlobalThroughput;
    }

    @Nullable
    public final KpiConfig.AppCellTraffic getConfigAppCellTraffic() {
        return configAppCellTraffic;
    }

    /**
     * Setters store the given object with no checks. Passing null makes both the KpiSetting getter
     * and, where one exists, the custom-settings getter for that kind return null.
     */
    public final void setConfigWeb(@Nullable KpiConfig.Web configWeb) {
        this.configWeb = configWeb;
    }

    public final void setConfigVideo(@Nullable KpiConfig.Video configVideo) {
        this.configVideo = configVideo;
    }

    public final void setConfigIndoor(@Nullable KpiConfig.Indoor configIndoor) {
        this.configIndoor = configIndoor;
    }

    public final void setConfigPing(@Nullable KpiConfig.Ping configPing) {
        this.configPing = configPing;
    }

    public final void setConfigScanWifi(@Nullable KpiConfig.ScanWifi configScanWifi) {
        this.configScanWifi = configScanWifi;
    }

    public final void setConfigNetworkDevices(@Nullable KpiConfig.NetworkDevices configNetworkDevices) {
        this.configNetworkDevices = configNetworkDevices;
    }

    public final void setConfigCellData(@Nullable KpiConfig.CellData configCellData) {
        this.configCellData = configCellData;
    }

    public final void setConfigLocationCell(@Nullable KpiConfig.LocationCell configLocationCell) {
        this.configLocationCell = configLocationCell;
    }

    public final void setConfigAppStats(@Nullable KpiConfig.AppStats configAppStats) {
        this.configAppStats = configAppStats;
    }

    public final void setConfigLocationGroup(@Nullable KpiConfig.LocationGroup configLocationGroup) {
        this.configLocationGroup = configLocationGroup;
    }

    public final void setConfigBattery(@Nullable KpiConfig.Battery configBattery) {
        this.configBattery = configBattery;
    }

    public final void setConfigPhoneCall(@Nullable KpiConfig.PhoneCall configPhoneCall) {
        this.configPhoneCall = configPhoneCall;
    }

    public final void setConfigAppUsage(@Nullable KpiConfig.AppUsage configAppUsage) {
        this.configAppUsage = configAppUsage;
    }

    public final void setConfigGlobalThroughput(@Nullable KpiConfig.GlobalThroughput configGlobalThroughput) {
        this.configGlobalThroughput = configGlobalThroughput;
    }

    public final void setConfigAppCellTraffic(@Nullable KpiConfig.AppCellTraffic configAppCellTraffic) {
        this.configAppCellTraffic = configAppCellTraffic;
    }

    /**
     * Returns the web config as a KpiSetting without looking at its custom part; the result is
     * null when no web key was read or set.
     */
    @Nullable
    @Override
    public KpiSetting getWebKpiSetting() {
        return this.configWeb;
    }

    @Nullable
    @Override
    public WebSettings getWebSettings() {
        // Takes the field through its BaseKpiConfig view to reach getCustomKpiConfig(); a null
        // field short-circuits to null without calling it.
        BaseKpiConfig webKpiSetting = this.configWeb;
        // The cast expects the web entry's custom config to be a WebSettingsResponse, and any
        // other type throws ClassCastException. A null custom config passes the cast and comes
        // back as null.
        return null == webKpiSetting ? null : (WebSettingsResponse) webKpiSetting.getCustomKpiConfig();
    }

    @Nullable
    @Override
    public KpiSetting getVideoKpiSetting() {
        return this.configVideo;
    }

    @Nullable
    @Override
    public VideoKpiSettings getVideoSettings() {
        BaseKpiConfig kpiSettings = this.configVideo;
        // The null guard and cast work as for web; here the video custom config must be a
        // VideoSettingsResponse.
        return null == kpiSettings ? null : (VideoSettingsResponse) kpiSettings.getCustomKpiConfig();
    }

    @Nullable
    @Override
    public KpiSetting getIndoorKpiSetting() {
        return this.configIndoor;
    }

    @Nullable
    @Override
    public IndoorAndSensorSettings getIndoorKpiSettings() {
        BaseKpiConfig kpiSettings = this.configIndoor;
        // The interface asks for IndoorAndSensorSettings, and it is satisfied by casting the
        // indoor custom config to IndoorSettingsResponse.
        return null == kpiSettings ? null : (IndoorSettingsResponse) kpiSettings.getCustomKpiConfig();
    }

    @Nullable
    @Override
    public KpiSetting getPingKpiSetting() {
        return this.configPing;
    }

    @Nullable
    @Override
    public PingKpiSettings getPingKpiSettings() {
        BaseKpiConfig kpiSettings = this.configPing;
        // The ping custom config is cast to PingResponse, which must therefore implement
        // PingKpiSettings.
        return null == kpiSettings ? null : (PingResponse) kpiSettings.getCustomKpiConfig();
    }

    @Nullable
    @Override
    public KpiSetting getScanWifiKpiSetting() {
        return this.configScanWifi;
    }

    @Nullable
    @Override
    public ScanWifiKpiSettings getScanWifiKpiSettings() {
        BaseKpiConfig kpiSettings = this.configScanWifi;
        // For the scanWifi entry, the custom config has to be a ScanWifiSettingsResponse, or the
        // cast throws.
        return null == kpiSettings ? null : (ScanWifiSettingsResponse) kpiSettings.getCustomKpiConfig();
    }

    @Nullable
    @Override
    public KpiSetting getNetworkDevicesKpiSetting() {
        return this.configNetworkDevices;
    }

    @Nullable
    @Override
    public NetworkDevicesSettings getNetworkDevicesKpiSettings() {
        BaseKpiConfig kpiSettings = this.configNetworkDevices;
        // For the networkDevices entry, the custom config is cast to
        // NetworkDevicesSettingsResponse.
        return null == kpiSettings ? null : (NetworkDevicesSettingsResponse) kpiSettings.getCustomKpiConfig();
    }

    @Nullable
    @Override
    public KpiSetting getCellDataKpiSetting() {
        return this.configCellData;
    }

    @Nullable
    @Override
    public CellDataSettings getCellDataKpiSettings() {
        BaseKpiConfig kpiSettings = this.configCellData;
        // The cell data custom config is cast to CellDataSettingsResponse and returned as
        // CellDataSettings.
        return null == kpiSettings ? null : (CellDataSettingsResponse) kpiSettings.getCustomKpiConfig();
    }

    @Nullable
    @Override
    public KpiSetting getLocationCellKpiSetting() {
        return this.configLocationCell;
    }

    @Nullable
    @Override
    public LocationCellKpiSettings getLocationCellKpiSettings() {
        BaseKpiConfig kpiSettings = this.configLocationCell;
        // For the locationCell entry, the custom config is cast to LocationCellSettingsResponse.
        return null == kpiSettings ? null : (LocationCellSettingsResponse) kpiSettings.getCustomKpiConfig();
    }

    @Nullable
    @Override
    public KpiSetting getAppStatsKpiSetting() {
        return this.configAppStats;
    }

    @Nullable
    @Override
    public AppStatsKpiSettings getAppStatsKpiSettings() {
        BaseKpiConfig kpiSettings = this.configAppStats;
        // For the appStats entry, the custom config is cast to AppStatsKpiSettingsResponse.
        return null == kpiSettings ? null : (AppStatsKpiSettingsResponse) kpiSettings.getCustomKpiConfig();
    }

    @Nullable
    @Override
    public KpiSetting getLocationGroupKpiSetting() {
        return this.configLocationGroup;
    }

    @Nullable
    @Override
    public LocationGroupKpiSettings getLocationGroupKpiSettings() {
        BaseKpiConfig kpiSettings = this.configLocationGroup;
        // The locationGroup custom config is cast to LocationGroupSettingsResponse.
        return null == kpiSettings ? null : (LocationGroupSettingsResponse) kpiSettings.getCustomKpiConfig();
    }

    @Nullable
    @Override
    public KpiSetting getAppUsageKpiSetting() {
        return this.configAppUsage;
    }

    @Nullable
    @Override
    public KpiSetting getPhoneCallKpiSetting() {
        return this.configPhoneCall;
    }

    @Nullable
    @Override
    public KpiSetting getBatteryKpiSetting() {
        return this.configBattery;
    }

    /**
     * Finds the setting for a single KpiKind by passing this instance and the kind to the
     * interface's default implementation; this class holds no kind-to-field mapping of its own.
     */
    @Nullable
    @Override
    public KpiSetting getSetting(@NotNull KpiKind kpiKind) {
        return KpiConfigSource.DefaultImpls.getSetting(this, kpiKind);
    }

    @Nullable
    @Override
    public KpiSetting getGlobalThrouhputKpiSetting() {
        return this.configGlobalThroughput;
    }

    @Nullable
    @Override
    public ProfileThroughputKpiSettings getProfileThroughputSettings() {
        BaseKpiConfig kpiSettings = this.configGlobalThroughput;
        // Profile throughput settings come from the global throughput entry: its custom config is
        // cast to ProfileThroughputSettingsResponse, and a null global throughput field yields
        // null.
        return null == kpiSettings ? null : (ProfileThroughputSettingsResponse) kpiSettings.getCustomKpiConfig();
    }

    @Nullable
    @Override
    public KpiSetting getAppCellTrafficKpiSetting() {
        return this.configAppCellTraffic;
    }

    /**
     * Market share has no field or JSON key in this class, so this returns null whatever was
     * parsed.
     */
    @Nullable
    @Override
    public KpiSetting getMarketShareKpiSettings() {
        return null;
    }

    @NotNull
    @Override
    public String toJsonString() {
        // Builds the JSON text by passing this instance to
        // KpiConfigSource.DefaultImpls.toJsonString instead of serialising the fields here.
        return KpiConfigSource.DefaultImpls.toJsonString(this);
    }
}
