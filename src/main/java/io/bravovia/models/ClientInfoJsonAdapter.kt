/*
 * Converts ClientInfo to and from a JSON object with Moshi, handing the nested features object to
 * the ClientFeatures adapter from the same Moshi instance. fromJson gathers each known key into a
 * nullable local and builds the model after the object closes. appId, features and both lists are
 * required and non-null, while version and versionName may be absent or null. Unknown keys are
 * skipped, and toJson writes the six properties in a fixed order.
 */
package io.bravovia.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class ClientInfoJsonAdapter(moshi: Moshi) : JsonAdapter<ClientInfo>() {
  /**
   * Positions 0 to 5 are the values selectName yields, and they must match the when branches
   * below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "appId",
      "features",
      "permissions",
      "requestedPermissions",
      "version",
      "versionName")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf()
      , "appId")

  private val clientFeaturesAdapter: JsonAdapter<ClientFeatures> = moshi.adapter(ClientFeatures::class.java,
      setOf(), "features")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
      setOf(), "permissions")

  /**
   * The boxed Long type lets this adapter represent a missing or null version.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      setOf(), "version")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      setOf(), "versionName")

  override fun fromJson(reader: JsonReader): ClientInfo {
    return reader.run {
      var appId: String? = null
      var features: ClientFeatures? = null
      var permissions: List<String>? = null
      var requestedPermissions: List<String>? = null
      var version: Long? = null
      var versionName: String? = null

      beginObject()
      while (hasNext()) {
        when (selectName(options)) {
          0 -> appId = stringAdapter.fromJson(this) ?: throw Util.unexpectedNull("appId", "appId",
              this)
          1 -> features = clientFeaturesAdapter.fromJson(this) ?: throw
              Util.unexpectedNull("features", "features", this)
          // One list adapter serves both permission lists. An empty JSON array gives an empty
          // list; only null is rejected.
          2 -> permissions = listOfStringAdapter.fromJson(this) ?: throw
              Util.unexpectedNull("permissions", "permissions", this)
          3 -> requestedPermissions = listOfStringAdapter.fromJson(this) ?: throw
              Util.unexpectedNull("requestedPermissions", "requestedPermissions", this)
          // For these optional fields, an explicit null and an absent key both leave null, and
          // nothing is thrown.
          4 -> version = nullableLongAdapter.fromJson(this)
          5 -> versionName = nullableStringAdapter.fromJson(this)
          -1 -> {
            // Unknown name, skip it.
            skipName()
            skipValue()
          }
        }
      }
      endObject()
      // Required fields are checked in declaration order, so when several are missing the error
      // names the first, for example appId.
      ClientInfo(
          appId = appId ?: throw Util.missingProperty("appId", "appId", this),
          features = features ?: throw Util.missingProperty("features", "features", this),
          permissions = permissions ?: throw Util.missingProperty("permissions", "permissions", this),
          requestedPermissions = requestedPermissions ?: throw Util.missingProperty(
              "requestedPermissions", "requestedPermissions", this),
          version = version,
          versionName = versionName
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ClientInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.run {
      beginObject()
      name("appId")
      stringAdapter.toJson(writer, value_.appId)
      name("features")
      clientFeaturesAdapter.toJson(writer, value_.features)
      name("permissions")
      listOfStringAdapter.toJson(writer, value_.permissions)
      name("requestedPermissions")
      listOfStringAdapter.toJson(writer, value_.requestedPermissions)
      name("version")
      // A null version or versionName goes through the nullable adapters; whether its key then
      // appears depends on the writer's null-serialization setting.
      nullableLongAdapter.toJson(writer, value_.version)
      name("versionName")
      nullableStringAdapter.toJson(writer, value_.versionName)
      endObject()
    }
  }

  /**
   * 32 is the exact length: 21 prefix characters, 10 for ClientInfo and 1 closing parenthesis.
   */
  override fun toString(): String = buildString(32) {
    append("GeneratedJsonAdapter(").append("ClientInfo").append(')')
  }
}
