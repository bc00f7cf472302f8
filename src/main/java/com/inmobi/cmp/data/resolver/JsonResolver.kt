package com.inmobi.cmp.data.resolver

/**
 * Builds a model of type T from a JSON string.
 */
internal interface JsonResolver<T> {

    fun map(jsonString: String): T
}
