/*
 * Routes ChoiceError reports by level, passing them to the CMP callback for the callback levels.
 */
package com.inmobi.cmp.core.error

import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.ChoiceCmpCallback
import com.inmobi.cmp.model.ChoiceError

object ErrorLogger {
    /**
     * Read once when this object is initialised; later calls reuse this reference.
     */
    private val callback: ChoiceCmpCallback? = ChoiceCmp.callback

    fun log(
        error: ChoiceError,
        tag: String = "",
        message: String = "",
        level: ErrorLoggerLevel = ErrorLoggerLevel.CALLBACK,
        throwable: Throwable? = null
    ) {
        when (level) {
            ErrorLoggerLevel.CONSOLE -> {
                if (message.isNotEmpty()) tag.isNotEmpty()
            }
            // A null callback means the error is dropped.
            ErrorLoggerLevel.CALLBACK -> callback?.onCmpError(error)
            ErrorLoggerLevel.CONSOLE_AND_CALLBACK -> {
                if (message.isNotEmpty()) tag.isNotEmpty()
                callback?.onCmpError(error)
            }
            else -> {}
        }
    }
}
