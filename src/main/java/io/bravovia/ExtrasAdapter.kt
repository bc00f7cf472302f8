package io.bravovia

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import io.bravovia.models.Extras

/**
 * Reads and writes Extras as a plain JSON object.
 */
internal class ExtrasAdapter : JsonAdapter<Extras>() {
    override fun fromJson(reader: JsonReader): Extras? {
        @Suppress("UNCHECKED_CAST")
        val values = reader.readJsonValue() as Map<String, Any?>? ?: return null
        return Extras(values)
    }

    override fun toJson(writer: JsonWriter, value: Extras?) {
        writer.jsonValue(value)
    }
}
