package com.zalrobex.weplansdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * How throughput is sampled (how many samples, how far apart) and on which connection types.
 */
public interface ThroughputSamplingSettings {
    List<ConnectionType> getConnectionValues();

    int getSampleCounter();

    long getSampleMillis();

    String toJsonString();

    boolean isValid(ConnectionType connectionType);

    final class DefaultThroughputSamplingSettings implements ThroughputSamplingSettings {
        public static final DefaultThroughputSamplingSettings DEFAULT = new DefaultThroughputSamplingSettings();

        private DefaultThroughputSamplingSettings() {
        }

        @Override
        public List<ConnectionType> getConnectionValues() {
            return Arrays.asList(ConnectionType.MOBILE, ConnectionType.WIFI);
        }

        @Override
        public int getSampleCounter() {
            return 5;
        }

        @Override
        public long getSampleMillis() {
            return 1000L;
        }

        @Override
        public String toJsonString() {
            return ThroughputSamplingSettingsJsonHelper.toJsonString(this);
        }

        @Override
        public boolean isValid(ConnectionType connectionType) {
            return ThroughputSamplingSettingsJsonHelper.isValid(this, connectionType);
        }
    }

    final class ThroughputSamplingSettingsJsonHelper {
        private ThroughputSamplingSettingsJsonHelper() {
        }

        /** Writes the settings with the keys of the throughput sampling config. */
        public static String toJsonString(ThroughputSamplingSettings settings) {
            JsonObject json = new JsonObject();
            JsonArray connections = new JsonArray();
            for (ConnectionType connectionType : settings.getConnectionValues()) {
                connections.add(connectionType.getValue());
            }
            json.add("connectionTypeList", connections);
            json.addProperty("sampleCounter", settings.getSampleCounter());
            json.addProperty("sampleMillis", settings.getSampleMillis());
            return json.toString();
        }

        /** Sampling applies only to the connection types the settings list. */
        public static boolean isValid(ThroughputSamplingSettings settings, ConnectionType connectionType) {
            return settings.getConnectionValues().contains(connectionType);
        }
    }
}
