package com.velvovik.adapters.exchange.api.rendering

/**
 * Draws a native ad response.
 */
interface NativeRenderer
