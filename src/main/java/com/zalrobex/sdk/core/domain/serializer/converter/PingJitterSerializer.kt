/*
 * Writes ping jitter min, max and avg rounded to three decimals, and treats -1.0 as an unset
 * marker. If any of the three is -1.0, serialize writes an empty object. On reading, a key that is
 * absent or not a number comes back as -1.0, so an empty object written by serialize reads back
 * with all three fields at -1.0. Unlike the nullable converters, neither direction checks for
 * null.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.PingIcmpInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type
import java.util.Locale

internal class PingJitterSerializer : ItemSerializer<PingIcmpInfo.PingSummary.PingJitter> {

    companion object {}

    override fun serialize(
        src: PingIcmpInfo.PingSummary.PingJitter,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val jsonObject = JsonObject()
        // All three values must be set for any of them to be written; for example min 1.0, max
        // -1.0, avg 2.0 gives {}.
        if (isValid(src)) {
            jsonObject.addProperty("min", round(src.min, 3))
            jsonObject.addProperty("max", round(src.max, 3))
            jsonObject.addProperty("avg", round(src.avg, 3))
        }
        return jsonObject
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): PingIcmpInfo.PingSummary.PingJitter {
        return DeserializedPingJitter(json as JsonObject)
    }

    private fun isValid(jitter: PingIcmpInfo.PingSummary.PingJitter): Boolean {
        return jitter.min != -1.0 && jitter.max != -1.0 && jitter.avg != -1.0
    }

    /**
     * If formatting or parsing throws, the field is written as -1.0, the same marker isValid uses
     * for unset values.
     */
    private fun round(value: Double, n: Int): Double {
        return try {
            // Formats to n decimals, e.g. 1.23456 with n=3 gives "1.235". Locale.US is used so the
            // output always has Latin digits and a dot as decimal separator before parsing.
            String.format(Locale.US, "%.${n}f", value).replace(",", ".").toDouble()
        } catch (e: Exception) {
            -1.0
        }

    }

    private class DeserializedPingJitter(json: JsonObject) :
        PingIcmpInfo.PingSummary.PingJitter {
        override val min: Double = readDouble(json, "min")
        override val max: Double = readDouble(json, "max")
        override val avg: Double = readDouble(json, "avg")

        /**
         * Gives -1.0 for an absent key and for a string value that throws NumberFormatException
         * when parsed, for example "abc"; other exception types are not caught here.
         */
        private fun readDouble(jsonObject: JsonObject, key: String): Double {
            try {
                if (jsonObject.has(key)) {
                    return jsonObject.get(key).asDouble
                }
            } catch (e: NumberFormatException) {
                //nothing
            }

            return -1.0
        }

    }
}
