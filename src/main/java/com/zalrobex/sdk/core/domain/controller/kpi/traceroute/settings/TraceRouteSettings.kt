/*
 * Combines the KPI settings and the trace-route parameters into one object and picks a destination
 * from the KPI host list. Unlike its two parts, it can be written to JSON but offers no reader
 * back from JSON.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.traceroute.settings

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Serializer
import com.google.gson.reflect.TypeToken

interface TraceRouteSettings {
    fun getKpiSettings(): TraceRouteKpiSettings
    /**
     * randomOrNull returns null for an empty host list and a random element otherwise. Repeated
     * calls can therefore give different hosts, while a one-host list always yields that host.
     */
    fun getDestination(): String? = getKpiSettings().getHosts().randomOrNull()
    fun getParams(): TraceRouteParams
    fun toJsonString(): String = db.serialize(this)

    /**
     * Built only from the two default objects, so its destination is drawn from
     * DefaultKpiSettings' hosts.
     */
    object DefaultTraceRouteSettings: TraceRouteSettings {
        override fun getKpiSettings(): TraceRouteKpiSettings = TraceRouteKpiSettings.DefaultKpiSettings
        override fun getParams(): TraceRouteParams = TraceRouteParams.DefaultTraceRouteParams
    }

    companion object {
        private val typeToken = object: TypeToken<List<TraceRouteSettings>>() {}
        private val dbLazy = lazy { GsonFactory.create(TraceRouteSettings::class.java) }
        private val db: Serializer<TraceRouteSettings> get() = dbLazy.value
    }
}
