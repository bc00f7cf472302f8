/*
 * Turns cookie disclosure JSON into a CookieDisclosure. map parses the string into the json field,
 * and getDisclosures walks its "disclosures" array to build one Disclosure per entry. Missing
 * scalar fields fall back to opt defaults such as "" and 0. A missing array or a non-object entry
 * throws JSONException, which map logs and turns into an empty CookieDisclosure.
 */
package com.inmobi.cmp.data.resolver

import com.inmobi.cmp.core.error.ErrorLogger
import com.inmobi.cmp.data.model.CookieDisclosure
import com.inmobi.cmp.data.model.Disclosure
import com.inmobi.cmp.model.ChoiceError
import org.json.JSONException
import org.json.JSONObject

internal class DisclosureResolver : JsonResolver<CookieDisclosure> {

    private var json: JSONObject? = null

    @Throws(JSONException::class)
    private fun getDisclosures(): List<Disclosure>{
        // The non-null assertion relies on map assigning json first; getJSONArray throws if the
        // key is missing.
        val disclosureArr = json!!.getJSONArray("disclosures")

        val disclosures = mutableListOf<Disclosure>()
        for (i in 0 until disclosureArr.length()) {
            val disclosureJson = disclosureArr.getJSONObject(i)

            val disclosure = Disclosure(
                id = disclosureJson.optString("identifier"),
                type = disclosureJson.optString("type"),
                maxAgeSeconds = disclosureJson.optInt("maxAgeSeconds"),
                domain = disclosureJson.optString("domain"),
                purposes = disclosureJson.getIntList("purposes"),
            )

            disclosures.add(disclosure)
        }

        return disclosures
    }

    override fun map(jsonString: String): CookieDisclosure {
        return try {
            json = JSONObject(jsonString)
            CookieDisclosure(
                disclosures = getDisclosures()
            )
        }catch (_: JSONException) {
            // Discards any entries already read, so a partial list is never returned.
            ErrorLogger.log(ChoiceError.INVALID_JSON_FORMAT)
            CookieDisclosure()
        }
    }

}
