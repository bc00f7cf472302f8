package io.bravovia.utils

import java.util.UUID

internal object IdGenerator {
    /**
     * A new random UUID in its text form.
     */
    fun generateId(): String = UUID.randomUUID().toString()
}
