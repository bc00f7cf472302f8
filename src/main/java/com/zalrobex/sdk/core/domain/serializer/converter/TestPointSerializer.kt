/*
 * Round-trips a TestPoint as a flat JSON object of string properties covering its ping, download
 * and upload settings. serialize writes each getter under the getter's name without the get
 * prefix. deserialize wraps the object in JsonTestPoint, which parses all keys eagerly at
 * construction. Keys missing from stored JSON are filled one by one from TestPoint.default, so
 * partial objects still produce a usable instance.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class TestPointSerializer : ItemSerializer<TestPoint> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): TestPoint? {
        // Null stays null. A non-object element throws ClassCastException from the cast.
        return json?.let { JsonTestPoint(it as JsonObject) }
    }

    override fun serialize(
        src: TestPoint?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        // Keys written here must match those read in JsonTestPoint. A rename on only one side
        // makes the reader fall back to the default without any error.
        return src?.let {
            JsonObject().apply {
                addProperty("pingIcmpDestination", it.getPingIcmpDestination())
                addProperty("pingHttpServer", it.getPingHttpServer())
                addProperty("pingHttpPath", it.getPingHttpPath())
                addProperty("downloadServer", it.getDownloadServer())
                addProperty("downloadUrl", it.getDownloadUrl())
                addProperty("uploadProvider", it.getUploadProvider())
                addProperty("uploadRegion", it.getUploadRegion())
            }
        }
    }

    private class JsonTestPoint(json: JsonObject) : TestPoint {
        /**
         * asString accepts any JSON primitive, so a number stored here comes back as its text, for
         * example 8 becomes "8". A JSON object in its place throws instead.
         */
        private val pingIcmpDestination: String =
            json.get("pingIcmpDestination")?.asString ?: TestPoint.default.getPingIcmpDestination()
        private val pingHttpServer: String = json.get("pingHttpServer")?.asString ?: TestPoint.default.getPingHttpServer()
        private val pingHttpPath: String = json.get("pingHttpPath")?.asString ?: TestPoint.default.getPingHttpPath()
        private val downloadServer: String = json.get("downloadServer")?.asString ?: TestPoint.default.getDownloadServer()
        private val downloadUrl: String = json.get("downloadUrl")?.asString ?: TestPoint.default.getDownloadUrl()
        private val uploadProvider: String = json.get("uploadProvider")?.asString ?: TestPoint.default.getUploadProvider()
        /**
         * Fallbacks are independent per key, so JSON holding only uploadRegion keeps that value
         * and takes the other six from TestPoint.default.
         */
        private val uploadRegion: String = json.get("uploadRegion")?.asString ?: TestPoint.default.getUploadRegion()

        override fun getPingIcmpDestination(): String {
            return pingIcmpDestination
        }

        override fun getPingHttpServer(): String {
            return pingHttpServer
        }

        override fun getPingHttpPath(): String {
            return pingHttpPath
        }

        override fun getDownloadServer(): String {
            return downloadServer
        }

        override fun getDownloadUrl(): String {
            return downloadUrl
        }

        override fun getUploadProvider(): String {
            return uploadProvider
        }

        override fun getUploadRegion(): String {
            return uploadRegion
        }
    }
}
