/*
 * Maps ping KPI settings from JSON: target URLs, a count, an interval, a ban time and a
 * save-records flag. Raw times are kept in millis and converted by the interface getters, while
 * getRandomUrl hands this object to a shared helper. The constructor sets literal defaults and the
 * URL list starts empty, so Gson leaves those in place for absent keys.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi;

import com.zalrobex.weplansdk.PingKpiSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PingResponse implements PingKpiSettings {
    @SerializedName("urlList")
    @Expose
    @NotNull
    private final List<String> rawUrlList = new ArrayList<String>();
    @SerializedName("count")
    @Expose
    private final int rawCount;
    @SerializedName("interval")
    @Expose
    private final int rawIntervalInMillis;
    @SerializedName("banTime")
    @Expose
    private final int rawBanTimeInMillis;
    @SerializedName("saveRecords")
    @Expose
    private final boolean rawSaveRecords;

    @Override
    public int getBanTimeInMinutes() {
        // Integer division truncates. The default 300000 ms gives 300000 / 1000 / 60 = 5, while
        // 90000 ms gives 1 rather than 1.5.
        return this.rawBanTimeInMillis / 1000 / 60;
    }

    @Override
    public int getCount() {
        return this.rawCount;
    }

    @Override
    public double getIntervalInSeconds() {
        int intervalMillis = this.rawIntervalInMillis;
        // Dividing by a double keeps the fraction, so the default 400 ms becomes 0.4 seconds.
        double millisPerSecond = 1000.0D;
        return intervalMillis / millisPerSecond;
    }

    @Override
    @NotNull
    public String getRandomUrl() {
        return PingKpiSettings.PingKpiSettingsJsonHelper.getRandomUrl(this);
    }

    public final int getRawBanTimeInMillis() {
        return this.rawBanTimeInMillis;
    }

    public final int getRawCount() {
        return this.rawCount;
    }

    public final int getRawIntervalInMillis() {
        return this.rawIntervalInMillis;
    }

    public final boolean getRawSaveRecords() {
        return this.rawSaveRecords;
    }

    @NotNull
    public final List<String> getRawUrlList() {
        return this.rawUrlList;
    }

    @Override
    @NotNull
    public List<String> getUrlList() {
        return this.rawUrlList;
    }

    @Override
    public boolean saveRecords() {
        return this.rawSaveRecords;
    }

    public PingResponse() {
        this.rawCount = 4;
        this.rawIntervalInMillis = 400;
        // The char literal is promoted to its int code, 60000, before multiplying, which gives
        // 300000.
        this.rawBanTimeInMillis = '\uea60' * 5;
        this.rawSaveRecords = PingKpiSettings.DefaultPingKpiSettings.DEFAULT.saveRecords();
    }
}
