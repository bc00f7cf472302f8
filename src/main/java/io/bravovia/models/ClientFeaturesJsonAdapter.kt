/*
 * Converts ClientFeatures to and from a JSON object with Moshi. fromJson walks the object's keys
 * and matches each against a fixed name table. It reads each value through one shared boolean
 * adapter into a nullable local, and builds the model only after the object closes, so every flag
 * must appear and be non-null. Unknown keys are skipped, and toJson writes all four keys in a
 * fixed order.
 */
package io.bravovia.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class ClientFeaturesJsonAdapter(moshi: Moshi) : JsonAdapter<ClientFeatures>() {
  /**
   * The index order here is what selectName returns, and it must stay in step with the when
   * branches in fromJson; for example "coarseLocation" maps to 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "androidx",
      "backgroundLocation",
      "coarseLocation",
      "gpsLocation")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, setOf()
      , "androidx")

  override fun fromJson(reader: JsonReader): ClientFeatures {
    return reader.run {
      var androidx: Boolean? = null
      var backgroundLocation: Boolean? = null
      var coarseLocation: Boolean? = null
      var gpsLocation: Boolean? = null

      beginObject()
      while (hasNext()) {
        // A repeated key overwrites the earlier value. A JSON null throws at once instead of being
        // treated as missing.
        when (selectName(options)) {
          0 -> androidx = booleanAdapter.fromJson(this) ?: throw Util.unexpectedNull("androidx",
              "androidx", this)
          1 -> backgroundLocation = booleanAdapter.fromJson(this) ?: throw Util.unexpectedNull(
              "backgroundLocation", "backgroundLocation", this)
          2 -> coarseLocation = booleanAdapter.fromJson(this) ?: throw Util.unexpectedNull(
              "coarseLocation", "coarseLocation", this)
          3 -> gpsLocation = booleanAdapter.fromJson(this) ?: throw Util.unexpectedNull(
              "gpsLocation", "gpsLocation", this)
          -1 -> {
            // Unknown name, skip it.
            skipName()
            skipValue()
          }
        }
      }
      endObject()
      // Any flag not seen in the object throws a missing-property error that names it, so
      // {"androidx":true} alone fails on backgroundLocation.
      ClientFeatures(
          androidx = androidx ?: throw Util.missingProperty("androidx", "androidx", this),
          backgroundLocation = backgroundLocation ?: throw Util.missingProperty("backgroundLocation",
              "backgroundLocation", this),
          coarseLocation = coarseLocation ?: throw Util.missingProperty("coarseLocation",
              "coarseLocation", this),
          gpsLocation = gpsLocation ?: throw Util.missingProperty("gpsLocation", "gpsLocation",
              this)
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ClientFeatures?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.run {
      beginObject()
      name("androidx")
      booleanAdapter.toJson(writer, value_.androidx)
      name("backgroundLocation")
      booleanAdapter.toJson(writer, value_.backgroundLocation)
      name("coarseLocation")
      booleanAdapter.toJson(writer, value_.coarseLocation)
      name("gpsLocation")
      booleanAdapter.toJson(writer, value_.gpsLocation)
      endObject()
    }
  }

  /**
   * Capacity 36 is the exact length: 21 characters for the prefix, 14 for the model name and 1 for
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("ClientFeatures").append(')')
  }
}
