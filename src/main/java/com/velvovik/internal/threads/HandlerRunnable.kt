/*
 * Runs consent work only on the looper of the given handler, which defaults to
 * CASHandler.mainHandler. When the call comes from any other thread, the job logs its fourth value
 * and posts itself to that handler.
 */
package com.velvovik.internal.threads

import android.os.Handler
import android.os.Looper
import com.velvovik.internal.consent.ConsentJob
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.base.CASHandler

internal abstract class HandlerRunnable(
    @JvmField
    val callbackHandler: Handler = CASHandler.mainHandler
) : Runnable {
    // Runs on the handler's thread, otherwise reposts itself to that handler.
    final override fun run() {
        if (callbackHandler.looper == Looper.myLooper()) {
            (this as ConsentJob).let {
                // The consent service receives the job's first three values.
                ServiceLocator.consentService.execute(
                    it.first, it.second, it.third
                )
            }
        } else {
            (this as ConsentJob).let {
                ServiceLocator.logger.log(it.fourth)
            }
            // The same instance is posted again, so its next run finds the matching looper and
            // takes the execute branch.
            callbackHandler.post(this)
        }
    }
}
