package com.velvovik.internal

import java.lang.ref.Reference

/**
 * Holds a reference until it is cleared; after that [get] returns null.
 */
internal class ReferenceHolder<T>(private var reference: Reference<T>?) {

    fun get(): T? = reference?.get()

    fun clear() {
        reference?.clear()
        reference = null
    }
}
