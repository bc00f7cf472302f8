/*
 * Holds labeled key-value parameters and exposes their key set, int and long getters with
 * fallbacks, a string getter, and untyped get and set.
 */
package com.velvovik.mediation.core

internal interface MediationParameters {

    val unitLabel: String

    val parameterKeys: Set<String>

    fun getIntParameter(key: String, fallback: Int): Int
    fun getLongParameter(key: String, fallback: Long): Long
    fun getStrParameter(key: String): String?
    fun getParameter(key: String): Any?
    fun setParameter(key: String, value: Any?)
}
