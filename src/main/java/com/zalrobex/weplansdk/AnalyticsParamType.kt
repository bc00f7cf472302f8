package com.zalrobex.weplansdk

/**
 * The kind of value an analytics parameter holds, with the code it is stored under.
 */
enum class AnalyticsParamType(private val code: String) {
    Unknown("unknown"),
    StringValue("string"),
    LongValue("long");

    fun getCode(): String = code

    companion object {
        fun fromCode(code: String): AnalyticsParamType = entries.firstOrNull { it.code == code } ?: Unknown
    }
}
