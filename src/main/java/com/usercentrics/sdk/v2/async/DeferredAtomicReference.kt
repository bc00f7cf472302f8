/*
 * Holds one value in an AtomicReference that may start empty; get insists the value is present,
 * while getOrNull returns null when unset.
 */
package com.usercentrics.sdk.v2.async

import java.util.concurrent.atomic.AtomicReference

/**
 * A wrapper for [AtomicReference] with a suspendable getter.
 */
internal class DeferredAtomicReference<V> constructor(value: V? = null) {
    private val ref = AtomicReference(value)

    suspend fun get(): V {
        // Throws NullPointerException if nothing has been set yet.
        return ref.get()!!
    }

    fun getOrNull(): V? {
        return ref.get()
    }

    fun lazySet(builder: () -> V) {
        // The builder runs only while the reference is null, so an existing value is kept.
        if (ref.get() == null) {
            ref.set(builder())
        }
    }

    fun set(value: V) {
        ref.set(value)
    }
}
