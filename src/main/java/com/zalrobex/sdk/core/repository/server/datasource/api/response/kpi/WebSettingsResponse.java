/*
 * Carries web browsing test settings parsed from a JSON response and exposes them through
 * WebSettings. Shared values sit in a nested base object, whose URL list, ban time and timing flag
 * back getUrlList, getBanTimeInMinutes and saveRawTimingInfo. Each network type has its own
 * AnalysisResponse of wait times. Every nested object and field is created with defaults, so keys
 * missing from the response leave default settings in place instead of null.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi;

import com.zalrobex.weplansdk.WebAnalysisSettings;
import com.zalrobex.weplansdk.WebSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class WebSettingsResponse implements WebSettings {

    /**
     * Maps to the JSON key base. The top-level getters read through this object, so it is the only
     * source of the URL list, ban time and timing flag.
     */
    @SerializedName("base")
    @Expose
    @NotNull
    private final BaseWebSettingsResponse base = new BaseWebSettingsResponse();

    /**
     * Profile keys here use a lowercase g (profile2g), unlike the profile2G keys of the throughput
     * settings; the JSON must match each spelling exactly.
     */
    @SerializedName("profile2g")
    @Expose
    @NotNull
    private final AnalysisResponse raw2gWebAnalysisSettings = new AnalysisResponse();

    @SerializedName("profile3g")
    @Expose
    @NotNull
    private final AnalysisResponse raw3gWebAnalysisSettings = new AnalysisResponse();

    @SerializedName("profile4g")
    @Expose
    @NotNull
    private final AnalysisResponse raw4gWebAnalysisSettings = new AnalysisResponse();

    @SerializedName("profile5g")
    @Expose
    @NotNull
    private final AnalysisResponse raw5gWebAnalysisSettings = new AnalysisResponse();

    @SerializedName("profileWifi")
    @Expose
    @NotNull
    private final AnalysisResponse rawWifiWebAnalysisSettings = new AnalysisResponse();

    @NotNull
    @Override
    public WebAnalysisSettings get2gWebAnalysisSettings() {
        return raw2gWebAnalysisSettings;
    }

    @NotNull
    @Override
    public WebAnalysisSettings get3gWebAnalysisSettings() {
        return raw3gWebAnalysisSettings;
    }

    @NotNull
    @Override
    public WebAnalysisSettings get4gWebAnalysisSettings() {
        return raw4gWebAnalysisSettings;
    }

    @NotNull
    @Override
    public WebAnalysisSettings get5gWebAnalysisSettings() {
        return raw5gWebAnalysisSettings;
    }

    @Override
    public int getBanTimeInMinutes() {
        // Unlike the Wi-Fi scan ban time, which is in milliseconds, this value is in minutes.
        return base.getRawBanTimeInMinutes();
    }

    @NotNull
    public final BaseWebSettingsResponse getBase() {
        return base;
    }

    @NotNull
    public final AnalysisResponse getRaw2gWebAnalysisSettings() {
        return raw2gWebAnalysisSettings;
    }

    @NotNull
    public final AnalysisResponse getRaw3gWebAnalysisSettings() {
        return raw3gWebAnalysisSettings;
    }

    @NotNull
    public final AnalysisResponse getRaw4gWebAnalysisSettings() {
        return raw4gWebAnalysisSettings;
    }

    @NotNull
    public final AnalysisResponse getRaw5gWebAnalysisSettings() {
        return raw5gWebAnalysisSettings;
    }

    @NotNull
    public final AnalysisResponse getRawWifiWebAnalysisSettings() {
        return rawWifiWebAnalysisSettings;
    }

    @NotNull
    @Override
    public List<String> getUrlList() {
        return base.getRawUrlList();
    }

    @NotNull
    @Override
    public WebAnalysisSettings getWifiWebAnalysisSettings() {
        return rawWifiWebAnalysisSettings;
    }

    @Override
    public boolean saveRawTimingInfo() {
        // Backed by the JSON key syncTimingInfo, not by a key named after this method.
        return base.getRawSaveTiming();
    }

    /**
     * Does not implement WebSettings; it only groups the shared values under the base key, and
     * each value defaults to DefaultWebSettings.
     */
    public final static class BaseWebSettingsResponse {

        @SerializedName("urlList")
        @Expose
        @NotNull
        private final List<String> rawUrlList = WebSettings.DefaultWebSettings.INSTANCE.getUrlList();

        @SerializedName("banTime")
        @Expose
        private final int rawBanTimeInMinutes = WebSettings.DefaultWebSettings.INSTANCE.getBanTimeInMinutes();

        @SerializedName("syncTimingInfo")
        @Expose
        private final boolean rawSaveTiming = WebSettings.DefaultWebSettings.INSTANCE.saveRawTimingInfo();

        public final int getRawBanTimeInMinutes() {
            return rawBanTimeInMinutes;
        }

        public final boolean getRawSaveTiming() {
            return rawSaveTiming;
        }

        @NotNull
        public final List<String> getRawUrlList() {
            return rawUrlList;
        }
    }

    /**
     * Wait times for one network type, in milliseconds. The JSON keys loadWaitMillis and
     * maxWaitMillis map to the raw fields, and each defaults to DefaultWebAnalysisSettings, so a
     * profile object with only one key keeps the other default.
     */
    public final static class AnalysisResponse implements WebAnalysisSettings {

        @SerializedName("loadWaitMillis")
        @Expose
        private final long rawLoadWaitTime = WebAnalysisSettings.DefaultWebAnalysisSettings.INSTANCE.getLoadWaitTimeMillis();

        @SerializedName("maxWaitMillis")
        @Expose
        private final long rawMaxWaitTime = WebAnalysisSettings.DefaultWebAnalysisSettings.INSTANCE.getMaxWaitTimeMillis();

        @Override
        public long getLoadWaitTimeMillis() {
            return rawLoadWaitTime;
        }

        @Override
        public long getMaxWaitTimeMillis() {
            return rawMaxWaitTime;
        }

        public final long getRawLoadWaitTime() {
            return rawLoadWaitTime;
        }

        public final long getRawMaxWaitTime() {
            return rawMaxWaitTime;
        }

        @NotNull
        @Override
        public String toJsonString() {
            // The JSON text comes from the interface helper, which is given this object.
            return WebAnalysisSettings.WebAnalysisSettingsHelper.toJson(this);
        }
    }

}
