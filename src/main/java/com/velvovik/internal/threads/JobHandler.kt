/*
 * Runs Runnable jobs on a looper-bound handler, with an optional delay and repeats. For delays
 * under 50 ms, scheduleJob runs or posts the job at once and returns null. Longer delays become a
 * timed message, with the delay kept in arg1, and the call returns a cancellable CASJob.
 * dispatchMessage sends every message with a callback to executeJob, which runs it and reschedules
 * CASJobs that are still active.
 */
package com.velvovik.internal.threads

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import com.velvovik.internal.main.MainSource
import com.velvovik.internal.services.ServiceEvent
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.internal.content.BidException
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASJob

internal class JobHandler(
    looper: Looper
) : Handler(looper) {
    // Job without callback ignored here.
    override fun dispatchMessage(msg: Message) {
        msg.callback?.let {
            executeJob(msg.arg1, it)
        }
    }

    fun scheduleJob(delayMillis: Int, action: Runnable): CASJob? {
        // For example, a delay of 0 on this handler's own thread runs inline, and a delay of 30
        // from any thread is posted with no delay.
        if (delayMillis < 50) {
            if (delayMillis < 1 && looper == Looper.myLooper())
                executeJob(0, action)
            else
                post(action)
            return null
        }

        val job = when (action) {
            is CASJob -> action.also { it.jobHandler = this }
            else -> WeakRunnableJob(action, this)
        }
        // The message carries the original action, not the wrapper, so a repeat happens only when
        // the caller passed in a CASJob itself.
        val message = Message.obtain(this, action)
        message.arg1 = delayMillis

        return try {
            if (sendMessageAtTime(message, SystemClock.uptimeMillis() + delayMillis))
                job
            else {
                ServiceLocator.logger.error("Service: Send job failed. See warnings for information")
                null
            }
        } catch (unexpected: IllegalStateException) {
            ServiceLocator.logger.error("Service: Send job failed", unexpected)
            null
        }
    }

    fun executeJob(delayMillis: Int, action: Runnable) {
        try {
            action.run()
            // Jobs that are still active after running are scheduled again with the same delay.
            if (delayMillis > 40 && action is CASJob && action.isJobActive()) {
                scheduleJob(delayMillis, action)
            }
        } catch (ex: Throwable) {
            // Debug builds rethrow the error. Other builds log it and post event 256 with a
            // BidException, and any failure while reporting is swallowed.
            if (ServiceLocator.isDebugBuild) throw ex
            try {
                ServiceLocator.logger.error("Service: Job exception", ex)
                CASHandler.post(
                    ServiceEvent(
                        256,
                        MainSource.source,
                        BidException("Job", ex)
                    )
                )
            } catch (ignored: Throwable) {
            }
        }
    }
}
