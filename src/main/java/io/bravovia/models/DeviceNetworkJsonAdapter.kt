/*
 * Converts DeviceNetwork to and from a JSON object with Moshi, reading the type and vpn keys in
 * any order and skipping unknown ones. Unlike DeviceInfo's adapter, it never rejects an absent
 * key: a field whose key does not appear stays null.
 */
package io.bravovia.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import io.bravovia.net.NetworkType

internal class DeviceNetworkJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceNetwork>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "vpn")

    private val nullableNetworkTypeAdapter: JsonAdapter<NetworkType?> = moshi.adapter(NetworkType::class.java,
            emptySet(), "type")

    /**
     * javaObjectType asks for the boxed Boolean, so the adapter can hand back null rather than a
     * primitive.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "vpn")

    override fun fromJson(reader: JsonReader): DeviceNetwork {
        var type: NetworkType? = null
        var vpn: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> type = nullableNetworkTypeAdapter.fromJson(reader)
                1 -> vpn = nullableBooleanAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No missing-property checks here, so an empty object {} gives DeviceNetwork(type = null,
        // vpn = null).
        return DeviceNetwork(
            type = type,
            vpn = vpn
        )
    }

    override fun toJson(writer: JsonWriter, value_: DeviceNetwork?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Both keys are always named, whether or not their values are null.
        writer.name("type")
        nullableNetworkTypeAdapter.toJson(writer, value_.type)
        writer.name("vpn")
        nullableBooleanAdapter.toJson(writer, value_.vpn)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DeviceNetwork)"
}
