/*
 * Coroutine exception handler that turns each uncaught failure into its stack trace text and then
 * discards that text, so the exception is not logged or rethrown here.
 */
package com.pelmelix.m2sdk.coroutines;

import kotlin.ExceptionsKt;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class StackTraceExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    public StackTraceExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    @Override
    public final void handleException(CoroutineContext coroutineContext, Throwable throwable) {
        ExceptionsKt.stackTraceToString(throwable);
    }
}
