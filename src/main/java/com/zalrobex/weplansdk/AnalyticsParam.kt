package com.zalrobex.weplansdk

/**
 * A named value attached to an analytics event.
 */
sealed class AnalyticsParam(private val key: String, private val value: Any, private val type: AnalyticsParamType) {

    fun getKey(): String = key

    fun getValue(): Any = value

    fun getType(): AnalyticsParamType = type

    class StringParam(key: String, value: String) : AnalyticsParam(key, value, AnalyticsParamType.StringValue)

    class LongParam(key: String, value: Long) : AnalyticsParam(key, value, AnalyticsParamType.LongValue)
}
