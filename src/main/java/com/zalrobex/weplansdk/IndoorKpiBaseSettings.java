package com.zalrobex.weplansdk;

/**
 * How long, in milliseconds, the indoor KPI waits between wifi scans.
 */
public interface IndoorKpiBaseSettings {
    long getWifiScanBanTime();

    final class DefaultIndoorKpiBaseSettings implements IndoorKpiBaseSettings {
        public static final DefaultIndoorKpiBaseSettings DEFAULT = new DefaultIndoorKpiBaseSettings();

        private DefaultIndoorKpiBaseSettings() {
        }

        @Override
        public long getWifiScanBanTime() {
            return 600000L;
        }
    }
}
