package com.inmobi.cmp.core.model.encoder

/**
 * Thrown when a value cannot be encoded into, or decoded from, its bit field.
 */
class EncodingError(message: String) : Exception(message)
