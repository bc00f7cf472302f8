/*
 * Holds the data retention settings from the "data" JSON section: whether old data may be deleted
 * and for how many days data counts as valid. Each falls back to
 * DataInfoSettings.Companion.DEFAULT when its key is absent.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.config;

import com.zalrobex.weplansdk.DataInfoSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class DataInfoSettingsResponse implements DataInfoSettings {

    @Expose
    @SerializedName("deleteOld")
    private final boolean deleteOldDataEnabled = DataInfoSettings.Companion.DEFAULT.canDeleteOldData();

    /**
     * If the "validDays" key is missing, the field keeps the default instead of 0, because Gson
     * only writes keys it finds.
     */
    @Expose
    @SerializedName("validDays")
    private final int validDays = DataInfoSettings.Companion.DEFAULT.getDaysToConsiderDataValid();

    @Override
    public boolean canDeleteOldData() {
        return deleteOldDataEnabled;
    }

    @Override
    public int getDaysToConsiderDataValid() {
        return validDays;
    }
}
