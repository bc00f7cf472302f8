/*
 * Converts ConsentData to and from a JSON object with the keys date, granted, iabString and
 * source, passing each value to an adapter obtained from Moshi. While reading, a bit mask records
 * which of date, iabString and source appeared, and granted is required. If all three appeared,
 * the primary constructor is called directly. Otherwise a constructor that takes the mask is
 * looked up by reflection, cached, and left to fill in the absent values. Writing emits all four
 * keys in the same fixed order.
 */
package io.bravovia.consent.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class ConsentDataJsonAdapter(moshi: Moshi) : JsonAdapter<ConsentData>() {
    /**
     * Looked up lazily on the first read that lacks a tracked field. It is volatile so other
     * threads see the cached value, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ConsentData>? = null
    /**
     * The order of these names fixes the indexes that selectName returns, and the when branches
     * below depend on those indexes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("date", "granted", "iabString", "source")
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "date")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "granted")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "iabString")
    private val nullableConsentSourceAdapter: JsonAdapter<ConsentSource?> = moshi.adapter(ConsentSource::class.java, emptySet(), "source")
    override fun fromJson(reader: JsonReader): ConsentData {
        reader.beginObject()
        // Each cleared bit marks a defaulted constructor parameter that was present in the JSON
        var mask0 = -1
        var date: Date? = null
        var granted: Boolean? = null
        var iabString: String? = null
        var source: ConsentSource? = null
        while (reader.hasNext()) {
            // An unmatched name yields -1 and falls to the else branch, which skips both the name
            // and its value.
            when (reader.selectName(options)) {
                0 -> {
                    date = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
                    // Clears bit 0. A JSON null for date throws above, so a cleared bit also means
                    // date is non-null.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                // Granted sets no bit, because its absence is reported when the object is built
                // instead.
                1 -> granted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("granted",
                        "granted", reader)
                2 -> {
                    iabString = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    source = nullableConsentSourceAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff2 is -1 with bits 0, 2 and 3 cleared, meaning date, iabString and source were
        // all read. This is also what makes the date cast below safe.
        if (mask0 == 0xfffffff2.toInt()) {
            return ConsentData(
                date = date as Date,
                granted = granted ?: throw Util.missingProperty("granted", "granted", reader),
                iabString = iabString,
                source = source
            )
        }
        // Some defaulted parameters are missing, so the synthetic defaults constructor is used
        val localConstructor: Constructor<ConsentData> = this.constructorRef
            ?: ConsentData::class.java.getDeclaredConstructor(
                Date::class.java,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                ConsentSource::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Example: input with only date and granted leaves the mask at 0xfffffffe, so bits 2 and 3
        // stay set and the constructor uses defaults for iabString and source. The trailing null
        // fills the marker parameter.
        return localConstructor.newInstance(
            date,
            granted ?: throw Util.missingProperty("granted", "granted", reader),
            iabString,
            source,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: ConsentData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("date")
        dateAdapter.toJson(writer, value_.date)
        writer.name("granted")
        booleanAdapter.toJson(writer, value_.granted)
        writer.name("iabString")
        nullableStringAdapter.toJson(writer, value_.iabString)
        writer.name("source")
        nullableConsentSourceAdapter.toJson(writer, value_.source)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ConsentData)"
}
