package com.inmobi.cmp.core.error

/**
 * Where ErrorLogger sends an error: the console, the host app's callback, or both.
 */
enum class ErrorLoggerLevel {
    CONSOLE,
    CALLBACK,
    CONSOLE_AND_CALLBACK
}
