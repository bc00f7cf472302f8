/*
 * Converts ExtendedWebAnalysis to and from Gson JSON. The shared WebAnalysisSerializer handles the
 * base fields, and this class adds a "Snapshot" property holding the bitmap as Base64-encoded PNG.
 * On read, the base result is wrapped so all WebAnalysis members forward to it, and the snapshot
 * is decoded from the same JsonObject only when bitmap() is first called.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.ExtendedWebAnalysis
import com.zalrobex.weplansdk.WebAnalysis
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.io.ByteArrayOutputStream
import java.lang.reflect.Type

internal class ExtendedWebAnalysisSerializer: ItemSerializer<ExtendedWebAnalysis> {

    companion object {
        private val serializer = WebAnalysisSerializer()
    }

    private fun encodeBitmap(bitmap: Bitmap): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val byteArray: ByteArray = byteArrayOutputStream.toByteArray()
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ExtendedWebAnalysis? {
        // A null base result returns null before any wrapper is built.
        val webAnalysis = serializer.deserialize(json, typeOfT, context) ?: return null
        // The raw object is kept so the snapshot can be decoded later rather than now.
        return SnapshotWebAnalysis(webAnalysis, json as JsonObject)
    }

    override fun serialize(src: ExtendedWebAnalysis?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        val json = serializer.serialize(src, typeOfSrc, context) as JsonObject
        // A null src or a null bitmap leaves the base JSON without a "Snapshot" key.
        src?.bitmap()?.let { bitmap -> json.addProperty("Snapshot", encodeBitmap(bitmap)) }
        return json
    }

    private class SnapshotWebAnalysis(
        private val webAnalysis: WebAnalysis,
        json: JsonObject,
    ): ExtendedWebAnalysis, WebAnalysis by webAnalysis {

        private fun decodeBitmap(base64: String): Bitmap {
            val byteArray = Base64.decode(base64, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        }

        /**
         * Decoding runs at most once, on the first bitmap() call; a missing "Snapshot" key yields
         * null.
         */
        private val snapshot: Bitmap? by lazy {
            json.get("Snapshot")?.asString?.let { decodeBitmap(it) }
        }

        override fun bitmap(): Bitmap? {
            return snapshot
        }
    }
}
