/*
 * Converts ConfigRequest objects to and from JSON with Moshi, handing each property to a
 * sub-adapter that the Moshi instance supplies once at construction. Reading walks the object's
 * names a single time and matches each one against a fixed option table by index. Each decoded
 * value goes into a local variable, and the ConfigRequest is built only after the closing brace,
 * so keys may arrive in any order. Writing emits all eight properties in a fixed order. Both
 * directions refuse JSON null for every property, and reading also fails when any of the eight
 * names is absent.
 */
package io.bravovia.config.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.bravovia.identifier.IdentifierType
import io.bravovia.models.ClientInfo
import io.bravovia.models.DeviceInfo
import io.bravovia.models.DeviceNetwork

class ConfigRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ConfigRequest>() {
    /**
     * Each name's position in this list is the index that selectName returns, so the when branches
     * in fromJson must follow this exact order; inserting a name here shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("adapters", "asset", "client",
      "device", "network", "uid", "uidType", "version")

    private val listOfAdapterAdapter: JsonAdapter<List<ConfigRequest.Adapter>> =
            moshi.adapter<List<ConfigRequest.Adapter>>(Types.newParameterizedType(List::class.java,
            ConfigRequest.Adapter::class.java), emptySet(), "adapters")

    /**
     * The same String adapter is reused for asset, uid and version, even though it was requested
     * under the "asset" field name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "asset")

    private val clientInfoAdapter: JsonAdapter<ClientInfo> =
            moshi.adapter<ClientInfo>(ClientInfo::class.java, emptySet(), "client")

    private val deviceInfoAdapter: JsonAdapter<DeviceInfo> =
            moshi.adapter<DeviceInfo>(DeviceInfo::class.java, emptySet(), "device")

    private val deviceNetworkAdapter: JsonAdapter<DeviceNetwork> =
            moshi.adapter<DeviceNetwork>(DeviceNetwork::class.java, emptySet(), "network")

    private val identifierTypeAdapter: JsonAdapter<IdentifierType> =
            moshi.adapter<IdentifierType>(IdentifierType::class.java, emptySet(), "uidType")

    /**
     * All locals start as null, so a value still null after the loop means its key never appeared
     * in the object.
     */
    override fun fromJson(reader: JsonReader): ConfigRequest {
        var adapters: List<ConfigRequest.Adapter>? = null
        var asset: String? = null
        var client: ClientInfo? = null
        var device: DeviceInfo? = null
        var network: DeviceNetwork? = null
        var uid: String? = null
        var uidType: IdentifierType? = null
        var version: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName yields the option index, or -1 for a name outside the table; a duplicate
            // key simply overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    // A key that is present but holds JSON null fails here with unexpectedNull,
                    // which is a separate error from the missingProperty raised after the loop for
                    // an absent key.
                    adapters = listOfAdapterAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adapters",
                            "adapters", reader)
                }
                1 -> {
                    asset = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("asset", "asset",
                            reader)
                }
                2 -> {
                    client = clientInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("client",
                            "client", reader)
                }
                3 -> {
                    device = deviceInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device", "device", reader)
                }
                4 -> {
                    network = deviceNetworkAdapter.fromJson(reader) ?: throw Util.unexpectedNull("network",
                            "network", reader)
                }
                5 -> {
                    uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
                }
                6 -> {
                    uidType = identifierTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uidType", "uidType", reader)
                }
                7 -> {
                    version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
                            reader)
                }
                -1 -> {
                    // Names outside the table are consumed together with their values, so extra
                    // fields are ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The closing brace must be consumed before construction so that the reader ends
        // positioned just past this object.
        reader.endObject()


        // The checks run in argument order, so only the first missing key is reported; for
        // example, a payload lacking both uid and version throws for uid.
        return ConfigRequest(
                adapters = adapters ?: throw Util.missingProperty("adapters", "adapters", reader),
                asset = asset ?: throw Util.missingProperty("asset", "asset", reader),
                client = client ?: throw Util.missingProperty("client", "client", reader),
                device = device ?: throw Util.missingProperty("device", "device", reader),
                network = network ?: throw Util.missingProperty("network", "network", reader),
                uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
                uidType = uidType ?: throw Util.missingProperty("uidType", "uidType", reader),
                version = version ?: throw Util.missingProperty("version", "version", reader)
        )
    }

    /**
     * Unlike fromJson, this entry point accepts a nullable value but throws on null, so callers
     * writing optional requests need the nullSafe wrapper.
     */
    override fun toJson(writer: JsonWriter, value_: ConfigRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written on each call, whereas fromJson would accept the keys in any
        // order.
        writer.beginObject()
        writer.name("adapters")
        listOfAdapterAdapter.toJson(writer, value_.adapters)
        writer.name("asset")
        stringAdapter.toJson(writer, value_.asset)
        writer.name("client")
        clientInfoAdapter.toJson(writer, value_.client)
        writer.name("device")
        deviceInfoAdapter.toJson(writer, value_.device)
        writer.name("network")
        deviceNetworkAdapter.toJson(writer, value_.network)
        writer.name("uid")
        stringAdapter.toJson(writer, value_.uid)
        writer.name("uidType")
        identifierTypeAdapter.toJson(writer, value_.uidType)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.endObject()
    }

  /**
   * The capacity of 35 is exactly the length of "GeneratedJsonAdapter(ConfigRequest)".
   */
  override fun toString() = buildString(35) {
    append("GeneratedJsonAdapter(").append("ConfigRequest").append(')')
  }
}
