/*
 * Converts WifiData to and from a Gson JsonObject, with a nested adapter for the performance
 * block. serialize writes flat keys and leaves out several things: empty strings, null link
 * speeds, provider info when hasWifiProviderInfo is false, and performance when neither counters
 * nor averages exist. deserialize wraps the object in JsonWifiData, which reads each key once in
 * its constructor. For optional keys it falls back to empty strings, false, the unknown enum
 * entries or null. The shared companion Gson sends WifiPerformance through
 * WifiDataPerformanceSerializer in both directions, so the performance keys sit in their own
 * nested object.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.WifiAverages
import com.zalrobex.weplansdk.WifiCounters
import com.zalrobex.weplansdk.WifiData
import com.zalrobex.weplansdk.WifiPerformance
import com.zalrobex.weplansdk.WifiSecurity
import com.zalrobex.weplansdk.WifiStandard
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class WifiDataSerializer : ItemSerializer<WifiData> {

    companion object {
        /**
         * Built once and shared by every instance; the registered adapter turns a WifiPerformance
         * into the flat counters/averages object and back, including a WifiData passed under that
         * type.
         */
        private val gson = GsonBuilder()
            .registerTypeAdapter(WifiPerformance::class.java, WifiDataPerformanceSerializer())
            .create()
    }

    /**
     * True when at least one of the two performance groups is present; serialize uses it to skip
     * writing an empty performance object.
     */
    private fun WifiPerformance.hasPerformanceData(): Boolean = this.getAverages() != null || this.getCounters() != null

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): WifiData {
        // The element must be a JsonObject; any other JSON type fails the cast with
        // ClassCastException.
        return JsonWifiData(json as JsonObject)
    }

    /**
     * Read-only WifiData whose values are all copied out of the JSON at construction, so later
     * edits to the JsonObject are not seen.
     */
    private class JsonWifiData(json: JsonObject): WifiData {
        /**
         * Absent text keys become empty strings, which matches serialize leaving out an empty
         * ssid, ssidHash or bssid.
         */
        private val ssid = if (json.has("ssid")) json.get("ssid").asString else ""
        private val ssidHash = if (json.has("ssidHash")) json.get("ssidHash").asString else ""
        private val bssid = if (json.has("bssid")) json.get("bssid").asString else ""
        /**
         * serialize always writes frequency, linkSpeed and rssi, and they are required here: a
         * missing key gives a null element, and the asInt call on it throws.
         */
        private val frequency = json.get("frequency").asInt
        private val linkSpeed = json.get("linkSpeed").asInt
        private val rssi = json.get("rssi").asInt
        /**
         * Provider keys only appear when the source had provider info; without them the name and
         * ASN read as empty and IPv6 support as false.
         */
        private val wifiProviderName = json.get("wifiProvider")?.asString.orEmpty()
        private val supportsIpv6 = json.get("supportsIpv6")?.asBoolean ?: false
        private val wifiProviderAsn = json.get("wifiProviderAsn")?.asString.orEmpty()
        /**
         * The four Mbps speeds stay null when absent, because serialize drops null speeds rather
         * than writing a placeholder.
         */
        private val rxLinkSpeedMbps = json.get("rxLinkSpeedMbps")?.asInt
        private val maxSupportedRxLinkSpeedMbps = json.get("maxSupportedRxLinkSpeedMbps")?.asInt
        private val txLinkSpeedMbps = json.get("txLinkSpeedMbps")?.asInt
        private val maxSupportedTxLinkSpeedMbps = json.get("maxSupportedTxLinkSpeedMbps")?.asInt
        /**
         * Enums travel as their numeric value; a missing key maps to the unknown entry.
         */
        private val standard = json.get("standard")?.asInt?.let { WifiStandard.fromValue(it) } ?: WifiStandard.WS_UNKNOWN
        private val security = json.get("security")?.asInt?.let { WifiSecurity.fromValue(it) } ?: WifiSecurity.UNKNOWN
        private val wifiOffloading = json.get("isWifiOffloading")?.asBoolean ?: WifiData.Default.isWifiOffloading()
        /**
         * The nested object goes to the shared Gson, which hands it to
         * WifiDataPerformanceSerializer; performance stays null when the key is absent.
         */
        private val performance = json.get("performance")?.asJsonObject?.let { gson.fromJson(it, WifiPerformance::class.java) }

        override fun getRssi(): Int = rssi
        override fun getFrequency(): Int = frequency
        override fun getSecurity(): WifiSecurity = security
        override fun isWifiOffloading(): Boolean = wifiOffloading
        /**
         * The private IP is not part of the JSON, so a deserialized value reports an empty string.
         */
        override fun getPrivateIp(): String = ""
        override fun getWifiBssid(): String = bssid
        override fun getWifiProviderAsn(): String = wifiProviderAsn
        override fun getWifiProviderName(): String = wifiProviderName
        override fun getWifiSsid(): String = ssid
        override fun getLinkSpeed(): Int = linkSpeed
        override fun getMaxSupportedTxLinkSpeedMbps(): Int? = maxSupportedTxLinkSpeedMbps
        override fun getTxLinkSpeedMbps(): Int? = txLinkSpeedMbps
        override fun getSsidHash(): String = ssidHash
        override fun getRxLinkSpeedMbps(): Int? = rxLinkSpeedMbps
        /**
         * Null when the performance key was missing, or when its counter group was incomplete.
         */
        override fun getCounters(): WifiCounters? = performance?.getCounters()
        override fun getMaxSupportedRxLinkSpeedMbps(): Int? = maxSupportedRxLinkSpeedMbps
        override fun getStandard(): WifiStandard = standard
        override fun getAverages(): WifiAverages? = performance?.getAverages()
        override fun supportsIpV6(): Boolean = supportsIpv6
    }

    override fun serialize(src: WifiData, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        val json = JsonObject()

        if (src.getWifiSsid().isNotEmpty()) {
            json.addProperty("ssid", src.getWifiSsid())
        }

        if (src.getSsidHash().isNotEmpty()) {
            json.addProperty("ssidHash", src.getSsidHash())
        }

        if (src.getWifiBssid().isNotEmpty()) {
            json.addProperty("bssid", src.getWifiBssid())
        }
        json.addProperty("frequency", src.getFrequency())
        json.addProperty("linkSpeed", src.getLinkSpeed())
        json.addProperty("rssi", src.getRssi())
        // channel and band are output-only: JsonWifiData reads neither key.
        json.addProperty("channel", src.getChannel())
        json.addProperty("band", src.getBand().value)

        // The provider block is written as a unit: name and IPv6 flag together, and the ASN only
        // when it is non-empty.
        if (src.hasWifiProviderInfo()) {
            json.addProperty("wifiProvider", src.getWifiProviderName())
            json.addProperty("supportsIpv6", src.supportsIpV6())

            if (src.getWifiProviderAsn().isNotEmpty()) {
                json.addProperty("wifiProviderAsn", src.getWifiProviderAsn())
            }
        }

        if (src.hasPerformanceData()) {
            // Passing WifiPerformance as the type makes Gson use the registered adapter rather
            // than reflection over WifiData, so the nested object holds only counter and average
            // keys.
            json.add("performance", gson.toJsonTree(src, WifiPerformance::class.java))
        }

        src.getRxLinkSpeedMbps()?.let { json.addProperty("rxLinkSpeedMbps", it) }
        src.getMaxSupportedRxLinkSpeedMbps()?.let { json.addProperty("maxSupportedRxLinkSpeedMbps", it) }
        src.getTxLinkSpeedMbps()?.let { json.addProperty("txLinkSpeedMbps", it) }
        src.getMaxSupportedTxLinkSpeedMbps()?.let { json.addProperty("maxSupportedTxLinkSpeedMbps", it) }

        json.addProperty("standard", src.getStandard().value)
        json.addProperty("security", src.getSecurity().value)
        json.addProperty("isWifiOffloading", src.isWifiOffloading())

        return json
    }

    /**
     * Maps WifiPerformance to one flat object with the four counter keys, the four average keys,
     * or both, and back.
     */
    private class WifiDataPerformanceSerializer: ItemSerializer<WifiPerformance> {

        companion object

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): WifiPerformance? {
            // A null element gives null performance; a non-object element fails the cast.
            return json?.let { JsonWifiPerformance(it as JsonObject) }
        }

        override fun serialize(src: WifiPerformance?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
            val json = JsonObject()

            // Each group is written whole or not at all, which is the shape JsonWifiPerformance
            // needs to rebuild it; a null src yields an empty object.
            src?.getCounters()?.let { counters ->
                json.addProperty("rxSuccess", counters.getRxSuccess())
                json.addProperty("txSuccess", counters.getTxSuccess())
                json.addProperty("txBad", counters.getTxBad())
                json.addProperty("txRetries", counters.getTxRetries())
            }

            src?.getAverages()?.let { averages ->
                json.addProperty("rxSuccessfulAvg", averages.getRxSuccessfulAvg())
                json.addProperty("txSuccessfulAvg", averages.getTxSuccessfulAvg())
                json.addProperty("txLostAvg", averages.getTxLostAvg())
                json.addProperty("txRetriedAvg", averages.getTxRetriedAvg())
            }

            return json
        }

        /**
         * Reads all eight keys up front as nullable numbers; init then builds each group only when
         * all four of its values are present.
         */
        private class JsonWifiPerformance(json: JsonObject): WifiPerformance {
            private val counters: WifiCounters?
            private val averages: WifiAverages?

            private val rxSuccess = json.get("rxSuccess")?.asLong
            private val txSuccess  = json.get("txSuccess")?.asLong
            private val txBad = json.get("txBad")?.asLong
            private val txRetries = json.get("txRetries")?.asLong

            private val rxSuccessfulAvg = json.get("rxSuccessfulAvg")?.asDouble
            private val txSuccessfulAvg = json.get("txSuccessfulAvg")?.asDouble
            private val txLostAvg = json.get("txLostAvg")?.asDouble
            private val txRetriedAvg = json.get("txRetriedAvg")?.asDouble

            init {
                // Example: rxSuccess, txSuccess and txBad present but txRetries missing gives null
                // counters even though three values were read. The averages are decided the same
                // way, independently.
                counters = if (rxSuccess != null && txSuccess != null && txBad != null && txRetries != null) {
                    object : WifiCounters {
                        /**
                         * The non-null checks above let these private vals smart-cast to Long
                         * inside the anonymous object.
                         */
                        override fun getRxSuccess(): Long = rxSuccess
                        override fun getTxSuccess(): Long = txSuccess
                        override fun getTxBad(): Long = txBad
                        override fun getTxRetries(): Long = txRetries
                    }
                } else null

                averages = if (rxSuccessfulAvg != null && txSuccessfulAvg != null && txLostAvg != null && txRetriedAvg != null) {
                    object : WifiAverages {
                        override fun getRxSuccessfulAvg(): Double = rxSuccessfulAvg
                        override fun getTxSuccessfulAvg(): Double = txSuccessfulAvg
                        override fun getTxLostAvg(): Double = txLostAvg
                        override fun getTxRetriedAvg(): Double = txRetriedAvg
                    }
                } else null
            }

            override fun getCounters(): WifiCounters? = counters
            override fun getAverages(): WifiAverages? = averages

        }
    }

}
