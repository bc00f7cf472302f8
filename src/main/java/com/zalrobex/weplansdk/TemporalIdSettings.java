package com.zalrobex.weplansdk;

/**
 * For how many days a temporal id stays valid and whether the real account info may be used.
 */
public interface TemporalIdSettings {
    boolean isRealAccountInfoEnabled();

    int getValidDays();

    final class DefaultTemporalIdSettings implements TemporalIdSettings {
        public static final DefaultTemporalIdSettings DEFAULT = new DefaultTemporalIdSettings();

        private DefaultTemporalIdSettings() {
        }

        @Override
        public boolean isRealAccountInfoEnabled() {
            return false;
        }

        @Override
        public int getValidDays() {
            return 30;
        }
    }
}
