/*
 * Coroutine exception handler that sends every uncaught coroutine failure to the SDK logger, with
 * the context key supplied by whoever builds it. The coroutine context itself is ignored.
 */
package com.pelmelix.m2sdk.coroutines;

import com.pelmelix.m2sdk.logger.M2SDKLogger;

import kotlin.ExceptionsKt;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class LoggingExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    public LoggingExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    @Override
    public final void handleException(CoroutineContext coroutineContext, Throwable throwable) {
        // Logs under the tag "CoroutineScope", passing the full stack trace text as the message
        // along with the throwable itself.
        M2SDKLogger.Companion.logError(
                "CoroutineScope",
                ExceptionsKt.stackTraceToString(throwable),
                throwable,
                true
        );
    }
}
