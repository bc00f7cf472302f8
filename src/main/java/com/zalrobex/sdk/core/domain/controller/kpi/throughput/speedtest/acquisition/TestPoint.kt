/*
 * Describes a speed-test endpoint by URL, host, provider, download path and region, and converts
 * it to and from JSON through one lazily created serializer. DefaultTestPoint supplies built-in
 * values, with its base URL chosen by build flavor.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition

import com.zalrobex.sdk.core.BuildConfig
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Serializer
import com.google.gson.reflect.TypeToken

interface TestPoint {
    val url: String
    val baseUrl: String
    val host: String
    val provider: String
    val downloadPath: String
    val filePath: String
    val region: String

    fun toJsonString(): String {
        return parser.toJson(this)
    }

    object DefaultTestPoint : TestPoint {
        /**
         * Computed once when the object initializes: the "dev" and "pre" flavors get their own
         * base URLs, and every other flavor gets the third one.
         */
        override val baseUrl: String =
            when (BuildConfig.FLAVOR) {
                "dev" -> "https://dev-cdn-speedtest.sdkvendor.example/"
                "pre" -> "https://pre-cdn-speedtest.sdkvendor.example/"
                else -> "https://cdn-speedtest.sdkvendor.example/"
            }
        override val url: String
            get() = baseUrl
        override val host: String
            get() = "1.1.1.1"
        override val provider: String
            get() = "aws"
        /**
         * Returns filePath, so both properties give the same relative path.
         */
        override val downloadPath: String
            get() = filePath
        override val filePath: String
            get() = "test/download/100MB.bin"
        override val region: String
            get() = "eu-central-1"
    }

    companion object {
        private val listType = object : TypeToken<List<TestPoint>>() {}
        private val parserLazy = lazy { GsonFactory.getGson(TestPoint::class.java) }
        private val parser: Serializer<TestPoint>
            get() = parserLazy.value

        /**
         * A null input returns null without building the serializer.
         */
        fun fromJson(json: String?): TestPoint? {
            return if (json == null) {
                null
            } else {
                parser.fromJson(json)
            }
        }
    }
}
