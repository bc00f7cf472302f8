/*
 * Models a trace route error as a numeric code plus a message and converts it to and from JSON.
 * fromJson, the default toJsonString and EmptyError share one serializer that is built lazily on
 * first use.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Serializer
import com.google.gson.reflect.TypeToken

interface TraceRouteError {
    companion object {

        private val serializer: Serializer<TraceRouteError> by lazy {
            GsonFactory.getGson(TraceRouteError::class.java)
        }

        private val listType: TypeToken<List<TraceRouteError>?> = object : TypeToken<List<TraceRouteError>?>() {}

        fun fromJson(json: String?): TraceRouteError? {
            return json?.run { serializer.fromJson(this) }
        }
    }

    /**
     * Fixed error with code 0 and an empty message; its toJsonString override does the same as the
     * interface default.
     */
    object EmptyError : TraceRouteError {
        override val code: Int = 0
        override val message: String = ""

        override fun toJsonString(): String {
            return serializer.toJson(this)
        }
    }

    val code: Int
    val message: String

    fun toJsonString(): String {
        return serializer.toJson(this)
    }
}
