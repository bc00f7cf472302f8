/*
 * Converts trace-route settings to and from JSON by storing the KPI settings and the parameters as
 * two nested objects, kpiSettings and params. Both nested objects are handed to a Gson instance
 * from GsonFactory that is built once, on first use, for those two types. Reading falls back to
 * each type's default instance when a key is absent.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.settings.TraceRouteKpiSettings
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.settings.TraceRouteParams
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.settings.TraceRouteSettings
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.GsonFactory
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class TraceRouteSettingsSerializer : ItemSerializer<TraceRouteSettings> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): TraceRouteSettings? {
        return json?.let { TraceRouteSettingsImpl(json as JsonObject) }
    }

    override fun serialize(
        src: TraceRouteSettings?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                // The declared interface types are passed explicitly, so Gson looks up the adapter
                // by the interface rather than by the runtime class.
                add("kpiSettings", gson.toJsonTree(it.kpiSettings, TraceRouteKpiSettings::class.java))
                add("params", gson.toJsonTree(it.params, TraceRouteParams::class.java))
            }
        }
    }

    private class TraceRouteSettingsImpl(
        json: JsonObject
    ) : TraceRouteSettings {

        override val kpiSettings: TraceRouteKpiSettings = json["kpiSettings"]?.asJsonObject?.let {
            gson.fromJson(it, TraceRouteKpiSettings::class.java)
        } ?: TraceRouteKpiSettings.DefaultKpiSettings.instance

        override val params: TraceRouteParams = json["params"]?.asJsonObject?.let {
            gson.fromJson(it, TraceRouteParams::class.java)
        } ?: TraceRouteParams.DefaultTraceRouteParams.instance

        /**
         * destination is not stored in JSON; it always comes from the TraceRouteSettings default
         * getter.
         */
        override val destination: String
            get() = super<TraceRouteSettings>.destination
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first uses still build only one
         * Gson.
         */
        private val gsonLazy = lazy {
            GsonFactory.create(
                listOf(
                    TraceRouteKpiSettings::class.java,
                    TraceRouteParams::class.java
                )
            )
        }

        private val gson by gsonLazy
    }
}
