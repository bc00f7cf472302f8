/*
 * Maps network-device settings from JSON, a timeout and a ban time. The constructor fills both
 * from the interface's DEFAULT, so Gson keeps them for missing keys.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi;

import com.zalrobex.weplansdk.NetworkDevicesSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class NetworkDevicesSettingsResponse implements NetworkDevicesSettings {
    @SerializedName("timeout")
    @Expose
    private final int rawTimeout;
    @SerializedName("banTime")
    @Expose
    private final long rawBanTime;

    /**
     * The delay reported through the interface is the banTime value. The constructor seeds that
     * field from the default getDelay, so the mapping holds in both directions.
     */
    @Override
    public long getDelay() {
        return rawBanTime;
    }

    public final long getRawBanTime() {
        return rawBanTime;
    }

    public final int getRawTimeout() {
        return rawTimeout;
    }

    @Override
    public int getTimeout() {
        return rawTimeout;
    }

    @Override
    @NotNull
    public String toJsonString() {
        return NetworkDevicesSettings.NetworkDevicesSettingsJsonHelper.toJsonString(this);
    }

    public NetworkDevicesSettingsResponse() {
        NetworkDevicesSettings.DefaultNetworkDevicesSettings defaults = NetworkDevicesSettings.DefaultNetworkDevicesSettings.DEFAULT;
        this.rawTimeout = defaults.getTimeout();
        this.rawBanTime = defaults.getDelay();
    }
}
