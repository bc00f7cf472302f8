// Stand-in for the Weplan data SDK's enable/disable entry point (com.zalrobex.utils.init; the repo's
// WeplanSdkInit needs the SDK runtime, which the repo lacks). It keeps whether it is enabled and
// sends nothing.
package com.zalrobex.utils.init;

import android.content.Context;

public final class Weplan {
    private Weplan() {
    }

    public static final class Sdk {
        private static boolean enabled;

        private Sdk() {
        }

        public static synchronized void enable(Context context) {
            enabled = true;
        }

        public static synchronized void disable(Context context) {
            enabled = false;
        }

        public static synchronized boolean isEnabled() {
            return enabled;
        }
    }
}
