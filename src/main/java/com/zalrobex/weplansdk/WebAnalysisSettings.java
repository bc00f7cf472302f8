package com.zalrobex.weplansdk;

import com.google.gson.JsonObject;

/**
 * How long, in milliseconds, a web page analysis waits after the page loads and at most.
 */
public interface WebAnalysisSettings {
    long getLoadWaitTimeMillis();

    long getMaxWaitTimeMillis();

    String toJsonString();

    final class DefaultWebAnalysisSettings implements WebAnalysisSettings {
        public static final DefaultWebAnalysisSettings INSTANCE = new DefaultWebAnalysisSettings();

        private DefaultWebAnalysisSettings() {
        }

        @Override
        public long getLoadWaitTimeMillis() {
            return 2000L;
        }

        @Override
        public long getMaxWaitTimeMillis() {
            return 30000L;
        }

        @Override
        public String toJsonString() {
            return WebAnalysisSettingsHelper.toJson(this);
        }
    }

    final class WebAnalysisSettingsHelper {
        private WebAnalysisSettingsHelper() {
        }

        /** Writes the settings with the keys of a web profile config. */
        public static String toJson(WebAnalysisSettings settings) {
            JsonObject json = new JsonObject();
            json.addProperty("loadWaitMillis", settings.getLoadWaitTimeMillis());
            json.addProperty("maxWaitMillis", settings.getMaxWaitTimeMillis());
            return json.toString();
        }
    }
}
