package com.velvovik.sdk.base

import android.os.Handler

/**
 * Work posted to a handler that can be cancelled while it is still pending.
 */
interface CASJob : Runnable {
    var jobHandler: Handler?

    fun cancelJob()

    fun isJobActive(): Boolean
}
