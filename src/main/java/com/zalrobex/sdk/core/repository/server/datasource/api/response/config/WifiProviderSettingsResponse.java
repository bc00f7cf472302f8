/*
 * Maps Wi-Fi provider settings from JSON: an SSID flag, a list of IP provider URLs, a database
 * update time in millis and a validity in days for unknown Wi-Fi. The constructor fills each field
 * from the interface's DEFAULT, so Gson keeps those values for missing keys. The date is stored as
 * a long for the JSON form and rebuilt into a date object on read. canUseWifiIdentityInfo passes
 * this object to a shared helper.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.config;

import com.zalrobex.utils.date.WeplanDate;
import com.zalrobex.weplansdk.WifiProviderSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class WifiProviderSettingsResponse implements WifiProviderSettings {
    @SerializedName("ssidInfoEnabled")
    @Expose
    private final boolean ssidInfoEnabled;
    @SerializedName("serviceList")
    @Expose
    @NotNull
    private final List<String> serviceList;
    @SerializedName("databaseUpdateMillis")
    @Expose
    private final long databaseUpdateMillis;
    @SerializedName("unknownWifiValidDays")
    @Expose
    private final int unknownValidDays;

    public WifiProviderSettingsResponse() {
        WifiProviderSettings.DefaultWifiProviderSettings defaults = WifiProviderSettings.DefaultWifiProviderSettings.DEFAULT;
        this.ssidInfoEnabled = defaults.isSsidInfoEnabled();
        this.serviceList = defaults.getIpProviderUrlList();
        // Only the millis of the default date are kept, matching the numeric databaseUpdateMillis
        // key.
        this.databaseUpdateMillis = defaults.getRemoteDatabaseDate().getMillis();
        this.unknownValidDays = defaults.getValidDaysForUnknownWifi();
    }

    @Override
    public boolean canUseWifiIdentityInfo() {
        return WifiProviderSettings.WifiProviderSettingsHelper.canUseWifiIdentityInfo(this);
    }

    @Override
    @NotNull
    public List<String> getIpProviderUrlList() {
        // Callers receive the stored list reference itself, not a copy.
        return this.serviceList;
    }

    @Override
    @NotNull
    public WeplanDate getRemoteDatabaseDate() {
        // Builds a new WeplanDate on each call from the stored millis.
        return new WeplanDate(Long.valueOf(this.databaseUpdateMillis), null);
    }

    @Override
    public int getValidDaysForUnknownWifi() {
        return this.unknownValidDays;
    }

    @Override
    public boolean isSsidInfoEnabled() {
        return this.ssidInfoEnabled;
    }
}
