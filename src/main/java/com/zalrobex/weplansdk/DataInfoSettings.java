package com.zalrobex.weplansdk;

/**
 * How long collected data stays valid and whether older data may be deleted.
 */
public interface DataInfoSettings {
    boolean canDeleteOldData();

    int getDaysToConsiderDataValid();

    final class Companion {
        private Companion() {
        }

        public static final DataInfoSettings DEFAULT = new DataInfoSettings() {
            @Override
            public boolean canDeleteOldData() {
                return true;
            }

            @Override
            public int getDaysToConsiderDataValid() {
                return 7;
            }
        };
    }
}
