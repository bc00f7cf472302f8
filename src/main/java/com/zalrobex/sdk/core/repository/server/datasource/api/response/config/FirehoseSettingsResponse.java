/*
 * Holds two flags from the "firehose" JSON section, and both stay true unless the JSON sets them.
 * One controls whether syncing may use mobile data; the other controls whether the login trigger
 * is streamed.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.config;

import com.zalrobex.weplansdk.FirehoseSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class FirehoseSettingsResponse implements FirehoseSettings {

    /**
     * The key "mobileSync" feeds canSyncToFirehoseWithMobileData, and the key "loginTrigger" feeds
     * canStreamTriggerLogin.
     */
    @Expose
    @SerializedName("mobileSync")
    private final boolean mobileSync;

    @Expose
    @SerializedName("loginTrigger")
    private final boolean firehoseLoginTrigger;

    // Assigned here rather than inline so the values set by Gson are not replaced by constants
    public FirehoseSettingsResponse() {
        // Gson calls this constructor before writing JSON values, so these assignments are only
        // the fallbacks for absent keys.
        mobileSync = true;
        firehoseLoginTrigger = true;
    }

    @Override
    public boolean canStreamTriggerLogin() {
        return firehoseLoginTrigger;
    }

    @Override
    public boolean canSyncToFirehoseWithMobileData() {
        return mobileSync;
    }
}
