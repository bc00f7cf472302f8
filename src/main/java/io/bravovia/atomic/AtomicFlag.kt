package io.bravovia.atomic

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A flag that only one caller can set until it is reset.
 */
internal class AtomicFlag {
    private val flag = AtomicBoolean(false)

    /**
     * Sets the flag; true only for the call that changed it from unset to set.
     */
    fun set(): Boolean = flag.compareAndSet(false, true)

    fun reset() {
        flag.set(false)
    }

    /**
     * Sets the flag, or throws IllegalStateException when it is set already.
     */
    fun require() {
        check(set()) { "Flag is already set" }
    }
}
