package com.pelmelix.m2sdk.logger

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's logger. Loggers are named (one per log, for example "WIFI" or "DataWipe") and write
 * to logcat under the tag each call gives.
 */
class M2SDKLogger private constructor(val name: String) {

    companion object {
        private val loggers = ConcurrentHashMap<String, M2SDKLogger>()

        /** Returns the logger with this name, creating it on first use. */
        fun getLogger(name: String): M2SDKLogger = loggers.getOrPut(name) { M2SDKLogger(name) }

        /**
         * Logs an error; with attachThrowable the throwable is written with the message.
         */
        fun logError(tag: String, message: String, throwable: Throwable?, attachThrowable: Boolean) {
            if (attachThrowable) {
                Log.e(tag, message, throwable)
            } else {
                Log.e(tag, message)
            }
        }
    }

    fun v(tag: String, message: String) {
        Log.v(tag, message)
    }
}
