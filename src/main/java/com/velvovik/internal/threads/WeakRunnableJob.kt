/*
 * Wraps a plain Runnable as a CASJob so JobHandler can return something cancellable. Both run and
 * cancelJob clear the reference and drop the handler, so isJobActive is false after either one.
 * Cancelling also removes the work's pending callbacks from the handler.
 */
package com.velvovik.internal.threads

import android.os.Handler
import com.velvovik.internal.ReferenceHolder
import com.velvovik.sdk.base.CASJob
import java.lang.ref.WeakReference

internal class WeakRunnableJob(
    work: Runnable,
    override var jobHandler: Handler?
) : CASJob {
    // The work is held weakly so a pending job does not keep it alive.
    private val reference = ReferenceHolder(WeakReference(work))

    override fun cancelJob() {
        val work = reference.get()
        if (work != null) {
            jobHandler?.removeCallbacks(work)
            reference.clear()
        }
        jobHandler = null
    }

    override fun isJobActive(): Boolean {
        return reference.get() != null && jobHandler != null
    }

    override fun run() {
        reference.get()?.run()
        reference.clear()
        jobHandler = null
    }
}
