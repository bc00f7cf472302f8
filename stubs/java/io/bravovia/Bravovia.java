// Stand-in for the Bravovia data SDK's entry point (io.bravovia.Bravovia; the repo holds only parts
// of that SDK, not its runtime). It keeps whether it was initialized on or off and sends nothing.
package io.bravovia;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Bravovia {
    private static boolean enabled;

    private Bravovia() {
    }

    public static void initialize(Context context, String assetKey, boolean enabled,
                                  Function1<Boolean, Unit> onInitialized) {
        synchronized (Bravovia.class) {
            Bravovia.enabled = enabled;
        }
        if (onInitialized != null)
            onInitialized.invoke(true);
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }
}
