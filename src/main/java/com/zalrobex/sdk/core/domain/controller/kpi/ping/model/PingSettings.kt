/*
 * Holds the settings for a ping test: packet parameters, target hosts, IPv6 switches and a
 * sampling rate, serialized to and from JSON by one lazily built serializer. Before a ping,
 * resolveIpVersion decides between IPv4 and IPv6 from the connection type, a random sampling draw
 * and the device's live network interfaces. DefaultPingSettings serves each value by forwarding to
 * the packet defaults or the host defaults.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.ping.model

import com.zalrobex.weplansdk.ConnectionType2
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.IpVersion
import com.zalrobex.weplansdk.PingHostSettings
import com.zalrobex.weplansdk.PingParams
import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.WifiData
import com.google.gson.reflect.TypeToken
import java.net.Inet6Address
import java.net.NetworkInterface

interface PingSettings: PingParams, PingHostSettings {

    /**
     * A new random pick is made on every read, so two reads can give different hosts; an empty
     * host list gives an empty string.
     */
    val host: String
        get() = hosts().randomOrNull() ?: ""

    fun resolveIpVersion(connection: ConnectionType2,
                            wifi: WifiData?): IpVersion {
        // The checks short-circuit left to right, so the interfaces are only enumerated when the
        // connection allows IPv6 and the sampling draw passes; any failing check falls back to
        // IpV4.
        if (supportsIpv6(connection, wifi) && passesSampling() && hasUpIpv6Interface()) {
            return IpVersion.IpV6
        }
        return IpVersion.IpV4
    }

    // Json
    override fun toJsonString(): String {
        return parser.toJson(this)
    }

    private fun hasUpIpv6Interface(): Boolean {
        // Virtual, tunnel and loopback interfaces are not taken into account
        val blackList = listOf("dummy", "lo", "p2p", "wifi-direct", "veth", "docker", "tun", "tap", "ifb", "ip6tnl", "gretap")
        // An interface counts if it is up, has at least one non-loopback IPv6 address and its name
        // starts with none of the listed prefixes, for example "tun0" is skipped through "tun".
        return NetworkInterface.getNetworkInterfaces().toList().any {
            it.inetAddresses.toList().any { ia ->
                ia is Inet6Address && it.isUp && !ia.isLoopbackAddress && blackList.none { bl -> it.name.startsWith(bl) }
            }
        }
    }

    private fun supportsIpv6(connection: ConnectionType2, wifi: WifiData?): Boolean {
        return when (connection) {
            // Wi-Fi needs both the settings switch and IPv6 support reported for the current
            // network; a null WifiData counts as no support. Mobile depends only on mobileEnabled.
            ConnectionType2.WIFI -> ipv6Enabled() && (wifi?.supportsIpV6() ?: false)
            ConnectionType2.MOBILE -> mobileEnabled()
            ConnectionType2.ROAMING, ConnectionType2.TETHERING, ConnectionType2.UNKNOWN -> false
        }
    }

    private fun passesSampling(): Boolean {
        // Math.random() returns a value in [0, 1), so a rate of 0.3 passes about 30% of calls and
        // a rate of 1 or more always passes.
        return Math.random() <= samplingRate()
    }

    object DefaultPingSettings: PingSettings {
        override fun size(): Int = packetSettings.size()
        override fun getCount(): Int = packetSettings.getCount()
        override fun interval(): Double = packetSettings.interval()
        override fun timeout(): Int = hostSettings.timeout()
        override fun hosts(): List<String> = hostSettings.hosts()
        override fun ipv6Enabled(): Boolean = hostSettings.ipv6Enabled()
        override fun ipv4Enabled(): Boolean = hostSettings.ipv4Enabled()
        override fun samplingRate(): Float = hostSettings.samplingRate()
        override fun mobileEnabled(): Boolean = hostSettings.mobileEnabled()

        private val packetSettings = PingParams.Packet.Default
        private val hostSettings = PingHostSettings.Default
    }

    companion object {
        private val listType = object : TypeToken<List<PingSettings>>() {}
        /**
         * The serializer is created on first use and then shared by toJsonString and fromJson.
         */
        private val parserLazy = lazy { GsonFactory.getGson(PingSettings::class.java) }
        private val parser: Serializer<PingSettings>
            get() = parserLazy.value

        /**
         * A null input returns null without building the serializer.
         */
        fun fromJson(json: String?): PingSettings? {
            return if (json == null) {
                null
            } else {
                parser.fromJson(json)
            }
        }
    }
}
