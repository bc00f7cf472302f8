/*
 * Holds the trace-route tuning values (attempts, packet size, hop limit and timeout) with a fixed
 * default object. The inherited toJsonString and the companion's fromJsonString share one lazily
 * created serializer, so an instance can be written out and read back.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.traceroute.settings

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Serializer
import com.google.gson.reflect.TypeToken

interface TraceRouteParams {
    fun getAttempts(): Int
    fun getPacketSize(): Int
    fun getMaxHops(): Int
    fun getTimeout(): Int
    /**
     * Every implementer inherits this and is written through the serializer built for the
     * interface type, not for its own class.
     */
    fun toJsonString(): String = db.serialize(this)

    object DefaultTraceRouteParams: TraceRouteParams {
        override fun getAttempts(): Int = 5
        override fun getPacketSize(): Int = 32
        override fun getMaxHops(): Int = 60
        override fun getTimeout(): Int = 3
    }

    companion object {
        private val typeToken = object: TypeToken<List<TraceRouteParams>>() {}
        private val dbLazy = lazy { GsonFactory.create(TraceRouteParams::class.java) }
        private val db: Serializer<TraceRouteParams> get() = dbLazy.value

        /**
         * Null in gives null out, and the serializer is created only once a non-null string
         * arrives.
         */
        fun fromJsonString(jsonString: String?): TraceRouteParams? {
            return jsonString?.let { db.deserialize(jsonString) }
        }
    }
}
