package com.zalrobex.weplansdk;

import java.util.Collections;
import java.util.List;

/**
 * The pages the web KPI loads, the pause between runs and the analysis settings per network type.
 */
public interface WebSettings {
    WebAnalysisSettings get2gWebAnalysisSettings();

    WebAnalysisSettings get3gWebAnalysisSettings();

    WebAnalysisSettings get4gWebAnalysisSettings();

    WebAnalysisSettings get5gWebAnalysisSettings();

    WebAnalysisSettings getWifiWebAnalysisSettings();

    int getBanTimeInMinutes();

    List<String> getUrlList();

    boolean saveRawTimingInfo();

    final class DefaultWebSettings implements WebSettings {
        public static final DefaultWebSettings INSTANCE = new DefaultWebSettings();

        private DefaultWebSettings() {
        }

        @Override
        public WebAnalysisSettings get2gWebAnalysisSettings() {
            return WebAnalysisSettings.DefaultWebAnalysisSettings.INSTANCE;
        }

        @Override
        public WebAnalysisSettings get3gWebAnalysisSettings() {
            return WebAnalysisSettings.DefaultWebAnalysisSettings.INSTANCE;
        }

        @Override
        public WebAnalysisSettings get4gWebAnalysisSettings() {
            return WebAnalysisSettings.DefaultWebAnalysisSettings.INSTANCE;
        }

        @Override
        public WebAnalysisSettings get5gWebAnalysisSettings() {
            return WebAnalysisSettings.DefaultWebAnalysisSettings.INSTANCE;
        }

        @Override
        public WebAnalysisSettings getWifiWebAnalysisSettings() {
            return WebAnalysisSettings.DefaultWebAnalysisSettings.INSTANCE;
        }

        @Override
        public int getBanTimeInMinutes() {
            return 60;
        }

        @Override
        public List<String> getUrlList() {
            return Collections.emptyList();
        }

        @Override
        public boolean saveRawTimingInfo() {
            return false;
        }
    }
}
