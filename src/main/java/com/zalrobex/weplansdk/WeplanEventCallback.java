/*
 * Callback that receives an SdkConfig, a one-argument completion function and a no-argument
 * loading function.
 */
package com.zalrobex.weplansdk;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface WeplanEventCallback {

    void handle(SdkConfig sdkConfig, final Function1 onComplete, final Function0 onLoading);

}
