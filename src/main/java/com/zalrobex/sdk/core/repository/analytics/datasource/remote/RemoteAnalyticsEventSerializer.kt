/*
 * Writes an analytics event in the remote format: its name, its params flattened into one object
 * keyed by param key, and its time in microseconds. Only long and string params are written, and
 * params of any other type are dropped. A null event gives an empty JSON object.
 */
package com.zalrobex.sdk.core.repository.analytics.datasource.remote

import com.zalrobex.weplansdk.AnalyticsEvent
import com.zalrobex.weplansdk.AnalyticsParamType
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class RemoteAnalyticsEventSerializer : JsonSerializer<AnalyticsEvent> {

    companion object {}

    override fun serialize(
        src: AnalyticsEvent?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonObject().apply {
            src?.let {
                addProperty("name", it.name)

                add("params", JsonObject().apply {
                    // The keys come from the params themselves, so two params with the same key
                    // leave only the later value.
                    it.params.forEach { param ->
                        when (param.getType()) {
                            // The cast follows the declared type, so a value of another kind
                            // throws ClassCastException.
                            AnalyticsParamType.LongValue -> addProperty(param.getKey(), param.getValue() as Long)
                            AnalyticsParamType.StringValue -> addProperty(param.getKey(), param.getValue() as String)
                            else -> {}
                        }
                    }
                })

                // Milliseconds are scaled to microseconds, e.g. 1500 ms becomes 1500000, so the
                // three sub-millisecond digits are always zero.
                addProperty("timestamp_micros", it.date.millis * 1000)
            }
        }
    }
}
