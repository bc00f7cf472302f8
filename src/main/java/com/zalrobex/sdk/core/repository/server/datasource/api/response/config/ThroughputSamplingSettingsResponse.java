/*
 * Maps throughput-sampling settings from JSON: a list of connection types, a sample count and a
 * sample interval in millis. Connection types are stored as integer codes. The constructor fills
 * them from the interface's DEFAULT, and getConnectionValues turns them back into ConnectionType
 * values. Gson overwrites only the keys present, so missing ones keep those defaults.
 * Serialization and the per-connection check in isValid both go to a shared helper that receives
 * this object.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.config;

import com.zalrobex.weplansdk.ConnectionType;
import com.zalrobex.weplansdk.ThroughputSamplingSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class ThroughputSamplingSettingsResponse implements ThroughputSamplingSettings {
    /**
     * Integer codes rather than enum values keep the JSON form numeric. Each entry is the getValue
     * of a ConnectionType, and fromValue maps it back on read.
     */
    @SerializedName("connectionTypeList")
    @Expose
    @NotNull
    private final List<Integer> connectionValues;
    @SerializedName("sampleCounter")
    @Expose
    private final int sampleCounter;
    @SerializedName("sampleMillis")
    @Expose
    private final long sampleMillis;

    public ThroughputSamplingSettingsResponse() {
        ThroughputSamplingSettings.DefaultThroughputSamplingSettings defaults = ThroughputSamplingSettings.DefaultThroughputSamplingSettings.DEFAULT;
        this.sampleCounter = defaults.getSampleCounter();
        this.sampleMillis = defaults.getSampleMillis();

        Iterable<ConnectionType> connectionValues = defaults.getConnectionValues();
        List<Integer> connectionValuesTmp = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(connectionValues, 10));
        for (ConnectionType connectionType : connectionValues) {
            connectionValuesTmp.add(connectionType.getValue());
        }

        this.connectionValues = connectionValuesTmp;
    }

    @Override
    @NotNull
    public List<ConnectionType> getConnectionValues() {
        Iterable<Integer> values = this.connectionValues;
        List<ConnectionType> connectionTypes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(values, 10));
        // Each element is treated as a Number and unboxed with intValue before it goes to
        // fromValue. The order of the stored list is kept, and a new list is returned on every
        // call.
        for (Number value : values) {
            connectionTypes.add(ConnectionType.Companion.fromValue(value.intValue()));
        }

        return connectionTypes;
    }

    @Override
    public int getSampleCounter() {
        return this.sampleCounter;
    }

    @Override
    public long getSampleMillis() {
        return this.sampleMillis;
    }

    @Override
    @NotNull
    public String toJsonString() {
        return ThroughputSamplingSettings.ThroughputSamplingSettingsJsonHelper.toJsonString(this);
    }

    @Override
    public boolean isValid(@NotNull ConnectionType connectionType) {
        return ThroughputSamplingSettings.ThroughputSamplingSettingsJsonHelper.isValid(this, connectionType);
    }
}
