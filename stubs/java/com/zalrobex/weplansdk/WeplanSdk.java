// Stand-in for the Weplan data SDK's process check (com.zalrobex.weplansdk.WeplanSdk; the repo's
// WeplanSdkInit needs the SDK runtime, which the repo lacks).
package com.zalrobex.weplansdk;

import android.content.Context;

public final class WeplanSdk {
    private WeplanSdk() {
    }

    /** The stand-in never starts a process of its own, so the caller is never in one. */
    public static boolean isSdkProcess(Context context) {
        return false;
    }
}
