/*
 * Turns geolocation JSON into a GeoIP of country, region and city. A missing key becomes ""
 * through optString, while unparseable JSON is logged and yields a default GeoIP.
 */
package com.inmobi.cmp.data.resolver

import com.inmobi.cmp.core.error.ErrorLogger
import com.inmobi.cmp.core.model.geo.GeoIP
import com.inmobi.cmp.model.ChoiceError
import org.json.JSONException
import org.json.JSONObject

internal class GeoIPResolver: JsonResolver<GeoIP> {
    override fun map(jsonString: String): GeoIP {
        return try {
            val json = JSONObject(jsonString)

            GeoIP(
                country = json.optString("country"),
                region = json.optString("region"),
                city = json.optString("city")
            )
        } catch (_: JSONException) {
            ErrorLogger.log(ChoiceError.INVALID_JSON_FORMAT)
            GeoIP()
        }
    }
}
