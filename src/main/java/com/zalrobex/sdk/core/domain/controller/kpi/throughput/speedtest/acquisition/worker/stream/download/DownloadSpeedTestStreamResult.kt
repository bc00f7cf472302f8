/*
 * Describes a download stream result as a stream result plus its list of download samples, and
 * converts it to and from JSON. Both directions share one serializer that is built on first use.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.SpeedTestStreamResult
import com.google.gson.reflect.TypeToken

interface DownloadSpeedTestStreamResult : SpeedTestStreamResult {

    val samples: List<DownloadStreamSample>

    fun toJsonString(): String {
        return parser.toJson(this)
    }

    companion object {
        private val listType = object : TypeToken<List<DownloadSpeedTestStreamResult>>() {}
        private val parserLazy = lazy { GsonFactory.getGson(DownloadSpeedTestStreamResult::class.java) }
        private val parser: Serializer<DownloadSpeedTestStreamResult>
            get() = parserLazy.value

        /**
         * A null input returns null without building the serializer; any other string is handed to
         * the serializer.
         */
        fun fromJson(json: String?): DownloadSpeedTestStreamResult? {
            return if (json == null) {
                null
            } else {
                parser.fromJson(json)
            }
        }
    }
}
