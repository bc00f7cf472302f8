package com.zalrobex.weplansdk;

import com.google.gson.JsonObject;

/**
 * When the SDK's alarm fires and how its sync is delayed. The interval is in minutes, the sync
 * values in milliseconds.
 */
public interface AlarmSettings {
    int getIntervalAlarmMinutes();

    AlarmType getIntervalAlarmType();

    long getSyncAlarmDeadlineMillis();

    long getSyncAlarmDefaultDelayMillis();

    long getSyncAlarmFirstDelayMillis();

    String toJsonString();

    final class Companion {
        private Companion() {
        }

        public static final AlarmSettings DEFAULT = new AlarmSettings() {
            @Override
            public int getIntervalAlarmMinutes() {
                return 15;
            }

            @Override
            public AlarmType getIntervalAlarmType() {
                return AlarmType.Inexact;
            }

            @Override
            public long getSyncAlarmDeadlineMillis() {
                return 3600000L;
            }

            @Override
            public long getSyncAlarmDefaultDelayMillis() {
                return 900000L;
            }

            @Override
            public long getSyncAlarmFirstDelayMillis() {
                return 60000L;
            }

            @Override
            public String toJsonString() {
                return JsonSerializer.serialize(this);
            }
        };
    }

    /** Writes the settings with the keys of the "alarm" section of the SDK config. */
    final class JsonSerializer {
        private JsonSerializer() {
        }

        public static String serialize(AlarmSettings settings) {
            JsonObject json = new JsonObject();
            json.addProperty("intervalMinutes", settings.getIntervalAlarmMinutes());
            json.addProperty("intervalType", settings.getIntervalAlarmType().getValue());
            json.addProperty("syncFirstDelayMillis", settings.getSyncAlarmFirstDelayMillis());
            json.addProperty("syncDefaultDelayMillis", settings.getSyncAlarmDefaultDelayMillis());
            json.addProperty("syncDeadlineMillis", settings.getSyncAlarmDeadlineMillis());
            return json.toString();
        }
    }
}
