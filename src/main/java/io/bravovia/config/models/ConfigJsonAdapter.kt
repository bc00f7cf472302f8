/*
 * Reads and writes Config as a JSON object with "consent" and "networks" keys, handing each value
 * to an adapter from the given Moshi instance. fromJson tracks in a bitmask which keys appeared
 * and builds Config directly when both did; otherwise it uses Kotlin's default-argument
 * constructor, found by reflection once and cached.
 */
package io.bravovia.config.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.bravovia.api.models.Network
import io.bravovia.consent.models.ConsentData
import java.lang.reflect.Constructor

class ConfigJsonAdapter(moshi: Moshi) : JsonAdapter<Config>() {
    private val options: JsonReader.Options = JsonReader.Options.of("consent", "networks")

    private val nullableConsentDataAdapter: JsonAdapter<ConsentData?> =
            moshi.adapter(ConsentData::class.java, emptySet(), "consent")

    private val listOfNetworkAdapter: JsonAdapter<List<Network>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Network::class.java),
                emptySet(), "networks")

    @Volatile
    private var constructorRef: Constructor<Config>? = null

    override fun fromJson(reader: JsonReader): Config {
        var consent: ConsentData? = null
        var networks: List<Network>? = null
        // Bit 0 is consent and bit 1 is networks, and a set bit means the key was not read.
        // Starting at -1 sets every bit, so reading both keys leaves -4.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    consent = nullableConsentDataAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    networks = listOfNetworkAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("networks", "networks", reader)
                    mask0 = mask0 and (2.inv())
                }
                -1 -> {
                    // Any other key is skipped together with its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == -4)  {
            return Config(
                consent,
                networks as List<Network>
            )
        } else {
            // Reached when a key is missing: for example, only consent gives -3, with bit 1 still
            // set, so the synthetic constructor fills that parameter from its default. Racing
            // threads may both run the lookup.
            val localConstructor: Constructor<Config> = this.constructorRef ?:
                    Config::class.java.getDeclaredConstructor(ConsentData::class.java, List::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
            return localConstructor.newInstance(
                consent,
                networks,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Config?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("consent")
        // A null consent is written as JSON null, not omitted.
        nullableConsentDataAdapter.toJson(writer, value_.consent)
        writer.name("networks")
        listOfNetworkAdapter.toJson(writer, value_.networks)
        writer.endObject()
    }

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Config").append(')') }
}
