/*
 * Converts Response<T> to and from JSON with "error", "result" and "success" keys. The result
 * adapter is resolved from the single type argument given at construction. fromJson reads each
 * known key and clears one bit of mask0 per defaulted parameter it sees. It uses the primary
 * constructor when all three keys appeared, and otherwise a cached default-argument constructor.
 * toJson writes all three fields in fixed order.
 */
package io.bravovia.api.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

/**
 * Moshi adapter of [Response].
 */
public class ResponseJsonAdapter<T>(
  moshi: Moshi,
  types: Array<Type>
) : JsonAdapter<Response<T>>() {
  init {
    // For Response<Network> the array must be [Network]; any other count fails here.
    require(types.size == 1) {
      "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received " +
          types.size
    }
  }

  private val options: JsonReader.Options = JsonReader.Options.of("error", "result", "success")

  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter<Any>(Any::class.java,
      emptySet(), "error")

  private val nullableTAnyAdapter: JsonAdapter<T?> = moshi.adapter<T>(types[0], emptySet(),
      "result")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "success")

  @Volatile
  private var constructorRef: Constructor<Response<T>>? = null

  override fun fromJson(reader: JsonReader): Response<T> {
    var mask0 = -1
    var error: Any? = null
    var result: T? = null
    // Starts as false rather than null, so a non-null Boolean reaches the constructor even when
    // the key is absent.
    var success: Boolean? = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          error = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffffe).toInt() 
        }
        1 -> {
          result = nullableTAnyAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffffd).toInt() 
        }
        2 -> {
          // A JSON null for success is an error, while a null for error or result is kept.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask0 = mask0 and (0xfffffffb).toInt() 
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bits 0, 1 and 2 belong to error, result and success, so 0xfffffff8 means all three were
    // read. For {"success":true}, mask0 is 0xfffffffb, so error and result take their null
    // defaults.
    if (mask0 == (0xfffffff8).toInt()) {
      // Every parameter with a default value was read, so the primary constructor can be used
      return Response(
          error = error,
          result = result,
          success = success as Boolean
      )
    }
    @Suppress("UNCHECKED_CAST")
    val localConstructorRef = constructorRef
    // T is erased, so result is looked up as Any, and the cast restores the generic type.
    val constructor = localConstructorRef ?: (Response::class.java.getDeclaredConstructor(
         Any::class.java, Any::class.java, Boolean::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        as Constructor<Response<T>>).also {
        this.constructorRef = it }
    return constructor.newInstance( // positional args
        error, result, success,
        mask0, // mask
        null // DefaultConstructorMarker
    )
  }

  override fun toJson(writer: JsonWriter, value_: Response<T>?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("error")
    nullableAnyAdapter.toJson(writer, value_.error)
    writer.name("result")
    nullableTAnyAdapter.toJson(writer, value_.result)
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.endObject()
  }

  /**
   * 30 is the exact length of "GeneratedJsonAdapter(Response)".
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Response").append(')') }
}
