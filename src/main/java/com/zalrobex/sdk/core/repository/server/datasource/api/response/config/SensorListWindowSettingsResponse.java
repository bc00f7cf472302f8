/*
 * Maps a sensor-window settings block from JSON onto the SensorListWindowSettings interface. The
 * constructor seeds every field from the interface's DEFAULT object. Gson calls that no-arg
 * constructor before filling fields, so any key the response leaves out keeps its default. Sensor
 * types are stored as name strings and become SensorType values only when read, and toJsonString
 * hands the whole object to a shared helper.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.config;

import com.zalrobex.weplansdk.SensorListWindowSettings;
import com.zalrobex.weplansdk.SensorType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class SensorListWindowSettingsResponse implements SensorListWindowSettings {
    /**
     * Stored as raw names rather than SensorType so Gson reads and writes them as plain strings.
     * getSensorTypeList converts them on each call.
     */
    @SerializedName("sensorTypeList")
    @Expose
    @NotNull
    private final List<String> sensorTypeRawList;
    @SerializedName("sensorDelay")
    @Expose
    private final int sensorDelayMicroSeconds;
    @SerializedName("windowDurationSeconds")
    @Expose
    private final int windowDurationSeconds;
    @SerializedName("percentileStrictStill")
    @Expose
    private final double percentileStrictStill;
    @SerializedName("percentileSoftStill")
    @Expose
    private final double percentileSoftStill;
    @SerializedName("percentileWalking")
    @Expose
    private final double percentileWalking;

    public SensorListWindowSettingsResponse() {
        SensorListWindowSettings.DefaultSensorListWindowSettings defaults = SensorListWindowSettings.DefaultSensorListWindowSettings.DEFAULT;
        this.windowDurationSeconds = defaults.getWindowDurationInSeconds();
        this.sensorDelayMicroSeconds = defaults.getSensorDelayInMicroSeconds();

        Iterable<SensorType> sensorTypeList = defaults.getSensorTypeList();
        // collectionSizeOrDefault uses the size when the defaults are a Collection and 10
        // otherwise. It only sets the initial capacity and does not limit how many names are
        // copied.
        List<String> sensorTypeRawListTmp = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sensorTypeList, 10));
        for (SensorType sensorType : sensorTypeList) {
            sensorTypeRawListTmp.add(sensorType.getName());
        }
        this.sensorTypeRawList = sensorTypeRawListTmp;

        this.percentileStrictStill = defaults.getStrictStillPercentile();
        this.percentileSoftStill = defaults.getSoftStillPercentile();
        this.percentileWalking = defaults.getWalkingPercentile();
    }

    @Override
    public int getSensorDelayInMicroSeconds() {
        return sensorDelayMicroSeconds;
    }

    @Override
    @NotNull
    public List<SensorType> getSensorTypeList() {
        Iterable<String> rawList = sensorTypeRawList;
        // Builds a fresh list on every call with one SensorType per stored name, in the same
        // order. An empty raw list yields an empty result.
        List<SensorType> sensorTypes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rawList, 10));
        for (String name : rawList) {
            sensorTypes.add(SensorType.Companion.fromName(name));
        }
        return sensorTypes;
    }

    @Override
    public double getSoftStillPercentile() {
        return this.percentileSoftStill;
    }

    @Override
    public double getStrictStillPercentile() {
        return this.percentileStrictStill;
    }

    @Override
    public double getWalkingPercentile() {
        return this.percentileWalking;
    }

    @Override
    public int getWindowDurationInSeconds() {
        return windowDurationSeconds;
    }

    @Override
    @NotNull
    public String toJsonString() {
        return SensorListWindowSettings.SensorListWindowSettingsJsonHelper.toJsonString(this);
    }
}
