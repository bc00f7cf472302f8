/*
 * Converts ConsentRequest to and from a JSON object with the keys asset, consent and uid. All
 * three are required and non-null. Reading collects them in a loop that ignores unknown keys and
 * then builds the request. Writing emits the three keys in order and hands the nested consent to
 * whatever adapter Moshi supplies for ConsentData.
 */
package io.bravovia.consent.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ConsentRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ConsentRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("asset", "consent", "uid")
    /**
     * A single String adapter serves both asset and uid.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "asset")
    private val consentDataAdapter: JsonAdapter<ConsentData> = moshi.adapter(ConsentData::class.java, emptySet(), "consent")
    override fun fromJson(reader: JsonReader): ConsentRequest {
        reader.beginObject()
        var asset: String? = null
        var consent: ConsentData? = null
        var uid: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key present with a JSON null fails here with unexpectedNull, which is a
                // different error from the missingProperty error raised for an absent key.
                0 -> asset = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("asset", "asset",
                        reader)
                1 -> consent = consentDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("consent",
                        "consent", reader)
                2 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence is checked in declaration order, so if several keys are missing, asset is
        // reported first, then consent, then uid.
        return ConsentRequest(
                asset = asset ?: throw Util.missingProperty("asset", "asset", reader),
                consent = consent ?: throw Util.missingProperty("consent", "consent", reader),
                uid = uid ?: throw Util.missingProperty("uid", "uid", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ConsentRequest?) {
        // Null is rejected here, so callers that need to write nulls must use the nullSafe
        // wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("asset")
        stringAdapter.toJson(writer, value_.asset)
        writer.name("consent")
        consentDataAdapter.toJson(writer, value_.consent)
        writer.name("uid")
        stringAdapter.toJson(writer, value_.uid)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ConsentRequest)"
}
