/*
 * Converts Network to and from a JSON object keyed "extras" and "id". fromJson hands each value to
 * the Extras or String adapter and tracks in mask0 which defaulted parameters appeared. It then
 * builds through the primary constructor when all of them did, or else through the
 * default-argument constructor, which is found by reflection once and cached.
 */
package io.bravovia.api.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.bravovia.models.Extras
import java.lang.reflect.Constructor

/**
 * Moshi adapter of [Network].
 */
public class NetworkJsonAdapter(moshi: Moshi) : JsonAdapter<Network>() {
  /**
   * selectName returns the index in this list, so 0 is extras, 1 is id and -1 is any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("extras", "id")

  private val extrasAdapter: JsonAdapter<Extras> = moshi.adapter<Extras>(Extras::class.java,
      emptySet(), "extras")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  @Volatile
  private var constructorRef: Constructor<Network>? = null

  override fun fromJson(reader: JsonReader): Network {
    // Bit 0 stands for extras and is cleared when extras is read; bits still set tell the
    // default-argument constructor to apply the default.
    var mask0 = -1
    var extras: Extras? = null
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          extras = extrasAdapter.fromJson(reader) ?: throw Util.unexpectedNull("extras", "extras",
              reader)
          mask0 = mask0 and (0xfffffffe).toInt() 
        }
        1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"id":"a"}, mask0 stays -1, so the constructor below fills in Extras() and ignores the
    // null passed for extras.
    if (mask0 == (0xfffffffe).toInt()) {
      // Every parameter with a default value was read, so the primary constructor can be used
      return Network(
          extras = extras as Extras,
          id = id ?: throw Util.missingProperty("id", "id", reader)
      )
    }
    @Suppress("UNCHECKED_CAST")
    val localConstructorRef = constructorRef
    // Concurrent first calls may each do this lookup; they store equal constructors.
    val constructor = localConstructorRef ?: Network::class.java.getDeclaredConstructor(
         Extras::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return constructor.newInstance( // positional args
        extras, id ?: throw Util.missingProperty("id", "id", reader),
        mask0, // mask
        null // DefaultConstructorMarker
    )
  }

  override fun toJson(writer: JsonWriter, value_: Network?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("extras")
    extrasAdapter.toJson(writer, value_.extras)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.endObject()
  }

  /**
   * 29 is the exact length of "GeneratedJsonAdapter(Network)".
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Network").append(')') }
}
