/*
 * Reads and writes ConsentSettings as a four-field JSON object through Moshi. fromJson walks the
 * object and matches each name by its index in options. It hands string values to stringAdapter
 * and the flag to booleanAdapter, and it records in a bitmask whether "required" appeared. When
 * "required" is present, the primary constructor is called directly. Otherwise the synthetic
 * defaults constructor is looked up once, cached in constructorRef, and invoked with the mask;
 * toJson writes the same four names in fixed order.
 */
package io.bravovia.consent.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

public class ConsentSettingsJsonAdapter(moshi: Moshi) : JsonAdapter<ConsentSettings>() {
	/**
	 * The order of these names fixes the selectName indices 0 to 3 that the when branches in
	 * fromJson rely on.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("allowText", "denyText", "message", "required")

	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "allowText")

	private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(java.lang.Boolean.TYPE, emptySet(), "required")

	/**
	 * Volatile makes a constructor cached by one thread visible to others; two threads racing only
	 * repeat the lookup.
	 */
	@Volatile
	private var constructorRef: Constructor<ConsentSettings>? = null

	override fun toString(): String = buildString(37) {
		append("GeneratedJsonAdapter(").append("ConsentSettings").append(')')
	}

	override fun fromJson(reader: JsonReader): ConsentSettings {
		var allowText: String? = null
		var denyText: String? = null
		var message: String? = null
		// Starts as a placeholder; if "required" never arrives, this false is passed along with
		// its mask bit still set, so the defaults constructor uses its own default instead.
		var required: Boolean? = false
		// All bits start set, meaning every parameter is still unset; bit 3 (value 8) belongs to
		// required, the fourth constructor parameter.
		var mask = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					allowText = stringAdapter.fromJson(reader)
					if (allowText == null) {
						// An explicit JSON null is rejected here, unlike an absent name, which is
						// only caught after the object ends.
						throw unexpectedNull("allowText", "allowText", reader)
					}
				}
				1 -> {
					denyText = stringAdapter.fromJson(reader)
					if (denyText == null) {
						throw unexpectedNull("denyText", "denyText", reader)
					}
				}
				2 -> {
					message = stringAdapter.fromJson(reader)
					if (message == null) {
						throw unexpectedNull("message", "message", reader)
					}
				}
				3 -> {
					required = booleanAdapter.fromJson(reader)
					if (required == null) {
						throw unexpectedNull("required", "required", reader)
					}
					// Clearing bit 3 marks required as supplied, for example -1 and 8.inv() gives
					// -9.
					mask = mask and 8.inv()
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// -9 means exactly bit 3 was cleared, so every defaultable parameter was read and no
		// reflection is needed.
		return if (mask == -9) {
			// All parameters with defaults are set, invoke the constructor directly
			ConsentSettings(
			    allowText = allowText ?: throw missingProperty("allowText", "allowText", reader),
			    denyText = denyText ?: throw missingProperty("denyText", "denyText", reader),
			    message = message ?: throw missingProperty("message", "message", reader),
			    required = required as Boolean
			)
		} else {
			// Reflectively invoke the synthetic defaults constructor
			@Suppress("DEPRECATION")
			val localConstructor: Constructor<ConsentSettings> = this.constructorRef ?:
				ConsentSettings::class.java.getDeclaredConstructor(
					String::class.java,
					String::class.java,
					String::class.java,
					java.lang.Boolean.TYPE,
					Integer.TYPE,
					Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
			// The three strings have no defaults and still throw missingProperty; mask and a null
			// marker fill the synthetic constructor's trailing parameters.
			localConstructor.newInstance(
			    allowText ?: throw missingProperty("allowText", "allowText", reader),
			    denyText ?: throw missingProperty("denyText", "denyText", reader),
			    message ?: throw missingProperty("message", "message", reader),
			    required,
			    mask,
			    null)
		}
	}

	override fun toJson(writer: JsonWriter, value: ConsentSettings?) {
		if (value == null) {
			// This adapter only handles non-null values; nullability has to come from a nullSafe()
			// wrapper.
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("allowText")
		stringAdapter.toJson(writer, value.allowText)
		writer.name("denyText")
		stringAdapter.toJson(writer, value.denyText)
		writer.name("message")
		stringAdapter.toJson(writer, value.message)
		writer.name("required")
		booleanAdapter.toJson(writer, value.required)
		writer.endObject()
	}
}
