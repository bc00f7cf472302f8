package io.bravovia

import android.util.Log

/**
 * The SDK's log, under one tag.
 */
internal object BravoviaLog {
    private const val TAG = "Bravovia"

    fun e(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
