/*
 * Carries the temporal-id settings parsed by Gson: whether real account info is enabled, and how
 * many days an id stays valid. The constructor copies both from the interface's DEFAULT, so Gson
 * keeps those values for any key absent from the JSON.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.config;

import com.zalrobex.weplansdk.TemporalIdSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class TemporalIdSettingsResponse implements TemporalIdSettings {
    @SerializedName("realAccountInfoEnabled")
    @Expose
    private final boolean realAccountInfoEnabled;
    @SerializedName("validDays")
    @Expose
    private final int validDays;

    public TemporalIdSettingsResponse() {
        TemporalIdSettings.DefaultTemporalIdSettings defaults = TemporalIdSettings.DefaultTemporalIdSettings.DEFAULT;
        this.realAccountInfoEnabled = defaults.isRealAccountInfoEnabled();
        this.validDays = defaults.getValidDays();
    }

    @Override
    public int getValidDays() {
        return validDays;
    }

    @Override
    public boolean isRealAccountInfoEnabled() {
        return realAccountInfoEnabled;
    }
}
