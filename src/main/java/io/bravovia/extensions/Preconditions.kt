/*
 * Checks the strings in order and throws requireNotNull's IllegalArgumentException at the first
 * null.
 */
package io.bravovia.extensions

internal fun requireNoneNull(vararg values: String?) = values.forEach(::requireNotNull)
