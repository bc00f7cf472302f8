/*
 * Writes an AppUsageDetail as a flat JSON object whose values all pass through addNonNullApp,
 * keyed by the strings given here. After the app's uid, package and name come five connection
 * buckets: WiFi, 2G, 3G, 4G and unknown mobile. Each bucket holds bytes in, bytes out, time usage
 * and launches, in that order. deserialize returns null for any input, so nothing is read back
 * through this class.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.AppUsageDetail
import com.zalrobex.weplansdk.addNonNullApp
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class AppUsageDetailSerializer : ItemSerializer<AppUsageDetail> {

    override fun deserialize(element: JsonElement?, type: Type?, context: JsonDeserializationContext?): AppUsageDetail? = null

    override fun serialize(src: AppUsageDetail, type: Type?, context: JsonSerializationContext?): JsonElement = JsonObject().also { jsonObject ->
        jsonObject.addNonNullApp("appUid", src.getUid())
        jsonObject.addNonNullApp("appPackage", src.getPackageName())
        jsonObject.addNonNullApp("appName", src.getAppName())
        // WiFi bucket; the 2G, 3G and 4G blocks below repeat the same four measures, with the
        // generation as the key suffix.
        jsonObject.addNonNullApp("bytesInWifi", src.getBytesInWifi())
        jsonObject.addNonNullApp("bytesOutWifi", src.getBytesOutWifi())
        jsonObject.addNonNullApp("timeUsageWifi", src.getTimeUsageWifi())
        jsonObject.addNonNullApp("launchesWifi", src.getLaunchesWifi())
        jsonObject.addNonNullApp("bytesIn2G", src.getBytesIn2G())
        jsonObject.addNonNullApp("bytesOut2G", src.getBytesOut2G())
        jsonObject.addNonNullApp("timeUsage2G", src.getTimeUsage2G())
        jsonObject.addNonNullApp("launches2G", src.getLaunches2G())
        jsonObject.addNonNullApp("bytesIn3G", src.getBytesIn3G())
        jsonObject.addNonNullApp("bytesOut3G", src.getBytesOut3G())
        jsonObject.addNonNullApp("timeUsage3G", src.getTimeUsage3G())
        jsonObject.addNonNullApp("launches3G", src.getLaunches3G())
        jsonObject.addNonNullApp("bytesIn4G", src.getBytesIn4G())
        jsonObject.addNonNullApp("bytesOut4G", src.getBytesOut4G())
        jsonObject.addNonNullApp("timeUsage4G", src.getTimeUsage4G())
        jsonObject.addNonNullApp("launches4G", src.getLaunches4G())
        // Keys are emitted exactly as written, including any whitespace inside the quotes, so
        // editing a string here changes the output key.
        jsonObject.addNonNullApp("bytesInMobileUnknown ", src.getBytesInMobileUnknown())
        jsonObject.addNonNullApp("bytesOutMobileUnknown", src.getBytesOutMobileUnknown())
        jsonObject.addNonNullApp("timeUsageMobileUnknown ", src.getTimeUsageMobileUnknown())
        // Output keys come only from these strings, never from the getter names, so a key and its
        // getter need not match.
        jsonObject.addNonNullApp("launchesUsageMobileUnknown", src.getLaunchesMobileUnknown())
    }
}
