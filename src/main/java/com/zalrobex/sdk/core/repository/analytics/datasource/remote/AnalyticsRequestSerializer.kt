/*
 * Builds the JSON body of an analytics request: app_instance_id, an optional user_id, the user
 * properties, the event list and the non_personalized_ads flag. Events are converted by a private
 * Gson that sends every AnalyticsEvent through RemoteAnalyticsEventSerializer. A null request
 * gives an empty JSON object.
 */
package com.zalrobex.sdk.core.repository.analytics.datasource.remote

import com.zalrobex.weplansdk.AnalyticsEvent
import com.zalrobex.weplansdk.AnalyticsRequest
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class AnalyticsRequestSerializer : JsonSerializer<AnalyticsRequest> {

    companion object {
        private val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(AnalyticsEvent::class.java, RemoteAnalyticsEventSerializer())
            .create()

        /**
         * Carries the element type so that each list entry goes to the event adapter.
         */
        private val eventsType = object : TypeToken<List<AnalyticsEvent>>() {}.type
    }

    override fun serialize(
        src: AnalyticsRequest?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {

        return JsonObject().apply {
            src?.let {
                addProperty("app_instance_id", it.getAppInstanceId())
                // user_id is left out entirely when null rather than written as JSON null.
                it.getUserId()?.let { addProperty("user_id", it) }
                if (it.getUserProperties().isNotEmpty()) {
                    // Each property becomes its own object keyed by its name, e.g. name tier with
                    // value gold gives "tier":{"value":"gold"}. The key is omitted when there are
                    // no properties, and a repeated name keeps only the last value.
                    this.add("user_properties", JsonObject().apply {
                        it.getUserProperties().forEach { prop ->
                            add(prop.name, JsonObject().apply {
                                addProperty("value", prop.value)
                            })
                        }
                    })
                }
                this.add("events", gson.toJsonTree(it.getEvents(), eventsType))
                addProperty("non_personalized_ads", it.isNonPersonalizedAds())
            }
        }
    }
}
