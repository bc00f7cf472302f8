/*
 * Describes YouTube KPI settings as an interface with two flags and a list of terms. It also
 * supplies a built-in default and a Gson serializer, built lazily, that turns JSON text back into
 * settings.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.youtube.settings

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Serializer
import com.google.gson.reflect.TypeToken

interface YoutubeKpiSettings {
    val isEnabled: Boolean
    val isTrackingEnabled: Boolean

    val terms: List<String>

    /**
     * Fallback with both flags on and no terms, so a random pick from terms finds nothing.
     */
    object DefaultKpiSettings: YoutubeKpiSettings{
        override val isEnabled: Boolean = true
        override val isTrackingEnabled: Boolean = true
        override val terms: List<String>
            get() = listOf()
    }

    companion object {
        private val dbLazy: Lazy<Serializer<YoutubeKpiSettings>> = lazy { GsonFactory.instance.create(YoutubeKpiSettings::class.java) }
        private val parser: Serializer<YoutubeKpiSettings>
            get() = dbLazy.value

        /**
         * A null input returns null without building the serializer. Otherwise the serializer is
         * created on first use and its result is cast to the interface.
         */
        fun fromJson(json: String?): YoutubeKpiSettings? = json?.let { parser.deserialize(it) as YoutubeKpiSettings }
        private val listType = object : TypeToken<List<YoutubeKpiSettings>>() {}
    }
}
