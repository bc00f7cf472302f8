/*
 * Converts DeviceInfo to and from a JSON object with Moshi. fromJson reads keys in any order into
 * nullable locals, then builds the object only after every key has been seen, while toJson writes
 * all eleven keys in one fixed order. The three value adapters are looked up once from the Moshi
 * instance at construction and reused on every call. Reading throws on an explicit JSON null for
 * any field and on any absent field, and it skips keys it does not know.
 */
package io.bravovia.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class DeviceInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceInfo>() {
    /**
     * Position in this list is the index selectName returns, so it must stay in step with the 0 to
     * 10 branches in fromJson; reordering one without the other would assign values to the wrong
     * fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("country", "device", "emulator",
            "fingerprint", "language", "manufacturer", "model", "os", "osRelease", "osVersion",
            "timezone")

    /**
     * Shared by all nine string fields; the name passed is only the first field that uses it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "country")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "emulator")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "osVersion")

    override fun fromJson(reader: JsonReader): DeviceInfo {
        // Locals start null so that a field never read can be told apart from one that was read,
        // which the final construction relies on.
        var country: String? = null
        var device: String? = null
        var emulator: Boolean? = null
        var fingerprint: String? = null
        var language: String? = null
        var manufacturer: String? = null
        var model: String? = null
        var os: String? = null
        var osRelease: String? = null
        var osVersion: Int? = null
        var timezone: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in the input is read each time, and the last value wins.
            when (reader.selectName(options)) {
                // A JSON null here throws at once rather than waiting for the missing-field check,
                // since a required field may not be null.
                0 -> country = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "country", "country", reader)
                1 -> device = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device",
                    "device", reader)
                2 -> emulator = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "emulator", "emulator", reader)
                3 -> fingerprint = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "fingerprint", "fingerprint", reader)
                4 -> language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "language", "language", reader)
                5 -> manufacturer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "manufacturer", "manufacturer", reader)
                6 -> model = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model",
                    "model", reader)
                7 -> os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os", "os",
                    reader)
                8 -> osRelease = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "osRelease", "osRelease", reader)
                9 -> osVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "osVersion", "osVersion", reader)
                10 -> timezone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "timezone", "timezone", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are checked in order, so for an empty object {} the error names country, the
        // first field, even though all eleven are missing.
        return DeviceInfo(
            country = country ?: throw Util.missingProperty("country", "country", reader),
            device = device ?: throw Util.missingProperty("device", "device", reader),
            emulator = emulator ?: throw Util.missingProperty("emulator", "emulator", reader),
            fingerprint = fingerprint ?: throw Util.missingProperty("fingerprint", "fingerprint",
                    reader),
            language = language ?: throw Util.missingProperty("language", "language", reader),
            manufacturer = manufacturer ?: throw Util.missingProperty("manufacturer",
                    "manufacturer", reader),
            model = model ?: throw Util.missingProperty("model", "model", reader),
            os = os ?: throw Util.missingProperty("os", "os", reader),
            osRelease = osRelease ?: throw Util.missingProperty("osRelease", "osRelease", reader),
            osVersion = osVersion ?: throw Util.missingProperty("osVersion", "osVersion", reader),
            timezone = timezone ?: throw Util.missingProperty("timezone", "timezone", reader)
        )
    }

    /**
     * Writes a non-null DeviceInfo; a null one is rejected, so callers that may pass null need the
     * nullSafe wrapper.
     */
    override fun toJson(writer: JsonWriter, value_: DeviceInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("country")
        stringAdapter.toJson(writer, value_.country)
        writer.name("device")
        stringAdapter.toJson(writer, value_.device)
        writer.name("emulator")
        booleanAdapter.toJson(writer, value_.emulator)
        writer.name("fingerprint")
        stringAdapter.toJson(writer, value_.fingerprint)
        writer.name("language")
        stringAdapter.toJson(writer, value_.language)
        writer.name("manufacturer")
        stringAdapter.toJson(writer, value_.manufacturer)
        writer.name("model")
        stringAdapter.toJson(writer, value_.model)
        writer.name("os")
        stringAdapter.toJson(writer, value_.os)
        writer.name("osRelease")
        stringAdapter.toJson(writer, value_.osRelease)
        writer.name("osVersion")
        intAdapter.toJson(writer, value_.osVersion)
        writer.name("timezone")
        stringAdapter.toJson(writer, value_.timezone)
        writer.endObject()
    }

    /**
     * A label naming the handled type, seen when the adapter is printed.
     */
    override fun toString(): String = "GeneratedJsonAdapter(DeviceInfo)"
}
