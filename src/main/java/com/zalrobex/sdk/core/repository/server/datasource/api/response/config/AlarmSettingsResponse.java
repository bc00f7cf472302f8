/*
 * Carries alarm timing settings parsed by Gson. Each field starts at the matching value from
 * AlarmSettings.Companion.DEFAULT, so keys missing from the JSON fall back to those defaults. The
 * interval type is stored as a raw int and becomes an AlarmType only when it is read. toJsonString
 * passes the whole object to the shared AlarmSettings serializer.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.config;

import com.zalrobex.weplansdk.AlarmSettings;
import com.zalrobex.weplansdk.AlarmType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class AlarmSettingsResponse implements AlarmSettings {

    @Expose
    @SerializedName("intervalMinutes")
    private final int alarmIntervalMinutes = AlarmSettings.Companion.DEFAULT.getIntervalAlarmMinutes();

    /**
     * Stored as the int from AlarmType.getValue() so Gson can read it as a plain number.
     * getIntervalAlarmType maps it back.
     */
    @Expose
    @SerializedName("intervalType")
    private final int alarmIntervalTypeValue = AlarmSettings.Companion.DEFAULT.getIntervalAlarmType().getValue();

    /**
     * The three sync timings are longs in milliseconds under keys ending in "Millis". A decimal
     * JSON value for any of them makes Gson fail with a syntax error instead of rounding.
     */
    @Expose
    @SerializedName("syncFirstDelayMillis")
    private final long alarmSyncFirstDelayMillis = AlarmSettings.Companion.DEFAULT.getSyncAlarmFirstDelayMillis();

    @Expose
    @SerializedName("syncDefaultDelayMillis")
    private final long alarmSyncDefaultDelayMillis = AlarmSettings.Companion.DEFAULT.getSyncAlarmDefaultDelayMillis();

    @Expose
    @SerializedName("syncDeadlineMillis")
    private final long alarmSyncDeadlineMillis = AlarmSettings.Companion.DEFAULT.getSyncAlarmDeadlineMillis();

    @Override
    public int getIntervalAlarmMinutes() {
        return alarmIntervalMinutes;
    }

    @NotNull
    @Override
    public AlarmType getIntervalAlarmType() {
        // Converts on every call, so the result follows whatever int Gson wrote. When the key is
        // absent, the input is the default type's own value.
        return AlarmType.Companion.fromValue(alarmIntervalTypeValue);
    }

    @Override
    public long getSyncAlarmDeadlineMillis() {
        return alarmSyncDeadlineMillis;
    }

    @Override
    public long getSyncAlarmDefaultDelayMillis() {
        return alarmSyncDefaultDelayMillis;
    }

    @Override
    public long getSyncAlarmFirstDelayMillis() {
        return alarmSyncFirstDelayMillis;
    }

    @NotNull
    @Override
    public String toJsonString() {
        // Passes this object to the shared AlarmSettings serializer instead of building the string
        // here.
        return AlarmSettings.JsonSerializer.serialize(this);
    }
}
