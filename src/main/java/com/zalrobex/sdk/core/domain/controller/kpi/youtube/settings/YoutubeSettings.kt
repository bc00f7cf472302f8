/*
 * Groups the KPI settings with YouTube parameters and derives a random search term from the KPI
 * term list. Any implementation can be serialized to JSON through a Gson serializer that is
 * created only on first use.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.youtube.settings

import com.zalrobex.sdk.core.domain.controller.kpi.youtube.model.YoutubeParams
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Serializer
import com.google.gson.reflect.TypeToken

interface YoutubeSettings{
    val kpiSettings: YoutubeKpiSettings
    /**
     * Picks a new term on every read, so two reads can differ. An empty term list yields null.
     */
    val randomTerm: String?
        get() = kpiSettings.terms.randomOrNull()
    val params: YoutubeParams

    /**
     * Uses the shared lazy parser, so the first call builds it.
     */
    fun toJsonString(): String {
        return parser.serialize(this)
    }

    object DefaultSettings: YoutubeSettings{
        override val kpiSettings: YoutubeKpiSettings = YoutubeKpiSettings.DefaultKpiSettings

        override val params: YoutubeParams = YoutubeParams.DefaultYoutubeParams
    }

    companion object {
        private val dbLazy: Lazy<Serializer<YoutubeSettings>> = lazy { GsonFactory.instance.create(YoutubeSettings::class.java) }
        private val parser: Serializer<YoutubeSettings>
            get() = dbLazy.value
        private val listType = object : TypeToken<List<YoutubeSettings>>() {}
    }
}
