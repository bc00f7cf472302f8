/*
 * Declares an upload stream result whose only own data is a list of UploadSpeedTestSample, and
 * converts it to and from JSON. The companion's fromJson and every instance's toJsonString use the
 * same serializer, which is built lazily on first use.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.SpeedTestStreamResult
import com.google.gson.reflect.TypeToken

interface UploadSpeedTestStreamResult : SpeedTestStreamResult {
    companion object {

        private val serializer: Serializer<UploadSpeedTestStreamResult> by lazy {
            GsonFactory.getGson(UploadSpeedTestStreamResult::class.java)
        }

        private val listType: TypeToken<List<UploadSpeedTestStreamResult>?> = object : TypeToken<List<UploadSpeedTestStreamResult>?>() {}

        /**
         * A null input returns null without calling the serializer, so a null string never causes
         * it to be built.
         */
        fun fromJson(json: String?): UploadSpeedTestStreamResult? {
            return json?.run {
                serializer.fromJson(this)
            }
        }
    }

    val samples: List<UploadSpeedTestSample>
    fun toJsonString(): String {
        return serializer.toJson(this)
    }
}
