/*
 * Holds two timing values that Gson reads from a settings response and exposes through the
 * RemoteSettings interface. There is no explicit constructor, so a key missing from the JSON
 * leaves its field at zero.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.config;

import com.zalrobex.weplansdk.RemoteSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class RemoteSettingsResponse implements RemoteSettings {
    /**
     * The JSON key minSendTime fills this field, and getRemoteSettingsDelay returns it unchanged.
     */
    @SerializedName("minSendTime")
    @Expose
    private long remoteSettingsDelay;
    @SerializedName("cellIdentitySampleTime")
    @Expose
    private long cellIdentitySampleTime;

    @Override
    public long getCellIdentitySampleTime() {
        return this.cellIdentitySampleTime;
    }

    @Override
    public long getRemoteSettingsDelay() {
        return this.remoteSettingsDelay;
    }
}
