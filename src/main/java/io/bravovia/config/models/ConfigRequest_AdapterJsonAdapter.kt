/*
 * Converts ConfigRequest.Adapter, the element type of ConfigRequest's adapters list, to and from
 * JSON, using the same index-matching read loop and fixed-order write as the request adapter. Only
 * id is required. Extras and version may be absent or null, and either way they end up null.
 */
package io.bravovia.config.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.bravovia.models.Extras

class ConfigRequest_AdapterJsonAdapter(moshi: Moshi) : JsonAdapter<ConfigRequest.Adapter>() {
    private val options: JsonReader.Options = JsonReader.Options.of("extras", "id", "version")

    private val nullableExtrasAdapter: JsonAdapter<Extras?> = moshi.adapter<Extras?>(Extras::class.java, emptySet(), "extras")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "id")

    /**
     * version uses a nullable adapter, which accepts JSON null, while id uses the non-null
     * stringAdapter.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "version")

    override fun fromJson(reader: JsonReader): ConfigRequest.Adapter {
        var extras: Extras? = null
        var id: String? = null
        var version: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null and a missing extras key both leave extras null, so
                    // the resulting object cannot tell the two apart.
                    extras = nullableExtrasAdapter.fromJson(reader)
                }
                1 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                2 -> {
                    version = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // id is the only property checked for absence here, so an object such as {"id":"x"} alone
        // is valid.
        return ConfigRequest.Adapter(
                extras = extras,
                id = id ?: throw Util.missingProperty("id", "id", reader),
                version = version
        )
    }

  override fun toJson(writer: JsonWriter, value_: ConfigRequest.Adapter?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Whether a null extras or version appears as a null entry or is dropped depends on the
        // writer's serializeNulls setting.
        writer.name("extras")
        nullableExtrasAdapter.toJson(writer, value_.extras)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("version")
        nullableStringAdapter.toJson(writer, value_.version)
        writer.endObject()
    }

  /**
   * The capacity of 43 is the length of "GeneratedJsonAdapter(ConfigRequest.Adapter)".
   */
  override fun toString() = buildString(43) {
    append("GeneratedJsonAdapter(").append("ConfigRequest.Adapter").append(')')
  }
}
