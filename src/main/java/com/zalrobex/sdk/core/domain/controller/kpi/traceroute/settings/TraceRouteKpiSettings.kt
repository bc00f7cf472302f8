/*
 * Describes the trace-route KPI switch, ping count, host list and randomization flag. A fixed
 * fallback object supplies values, and the companion turns JSON into an instance through a
 * Gson-based serializer for the interface type, built only when first needed.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.traceroute.settings

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Serializer
import com.google.gson.reflect.TypeToken

interface TraceRouteKpiSettings {
    fun isEnabled(): Boolean
    fun getPingCount(): Int
    fun getHosts(): List<String>
    fun isRandomized(): Boolean

    /**
     * Fallback that keeps the KPI switched off, with a ping count of 20 and randomization on.
     */
    object DefaultKpiSettings: TraceRouteKpiSettings {
        override fun isEnabled(): Boolean = false
        override fun getPingCount(): Int = 20
        override fun getHosts(): List<String> = listOf("")
        override fun isRandomized(): Boolean = true
    }

    companion object {
        private val typeToken = object: TypeToken<List<TraceRouteKpiSettings>>() {}
        /**
         * Kotlin's lazy builds the serializer once, on first access, and every later call reuses
         * that same instance.
         */
        private val dbLazy = lazy { GsonFactory.create(TraceRouteKpiSettings::class.java) }
        private val db: Serializer<TraceRouteKpiSettings> get() = dbLazy.value

        /**
         * A null string returns null without ever building the serializer; any other string is
         * passed unchanged to the serializer.
         */
        fun fromJsonString(jsonString: String?): TraceRouteKpiSettings? {
            return jsonString?.let { db.deserialize(jsonString) }
        }
    }
}
