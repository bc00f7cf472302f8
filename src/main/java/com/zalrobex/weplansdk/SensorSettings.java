package com.zalrobex.weplansdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * Which sensors are read (by settings name), how long to wait before reading and how long a
 * reading locks further ones, in milliseconds.
 */
public interface SensorSettings {
    long getLockTimeInMillis();

    List<String> getSensorTypeList();

    long getWaitTimeInMillis();

    String toJsonString();

    final class DefaultSensorSettings implements SensorSettings {
        public static final DefaultSensorSettings DEFAULT = new DefaultSensorSettings();

        private DefaultSensorSettings() {
        }

        @Override
        public long getLockTimeInMillis() {
            return 60000L;
        }

        @Override
        public List<String> getSensorTypeList() {
            return Arrays.asList(SensorType.Pressure.getName(), SensorType.Light.getName());
        }

        @Override
        public long getWaitTimeInMillis() {
            return 5000L;
        }

        @Override
        public String toJsonString() {
            return SensorSettingsJsonHelper.toJsonString(this);
        }
    }

    final class SensorSettingsJsonHelper {
        private SensorSettingsJsonHelper() {
        }

        /** Writes the settings with the keys of the indoor "sensorSettings" config. */
        public static String toJsonString(SensorSettings settings) {
            JsonObject json = new JsonObject();
            json.addProperty("lockTime", settings.getLockTimeInMillis());
            json.addProperty("waitTime", settings.getWaitTimeInMillis());
            JsonArray types = new JsonArray();
            for (String type : settings.getSensorTypeList()) {
                types.add(type);
            }
            json.add("sensorTypeList", types);
            return json.toString();
        }
    }
}
