/*
 * Receives the echo server's answer through Gson and exposes it as WifiProviderInfo. The ASN and
 * organisation fields back the provider getters, and the public IP is used to decide IPv6 support.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response

import com.zalrobex.weplansdk.WifiProviderInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.net.Inet6Address
import java.net.InetAddress

internal class EchoResponse : WifiProviderInfo {

    @SerializedName("ip")
    @Expose
    val publicIp: String = ""

    @SerializedName("asn")
    @Expose
    val asnRaw: String = ""

    @SerializedName("asn_org")
    @Expose
    val asnOrg: String = ""

    /**
     * This is computed once, on first use, and then cached. A value that InetAddress rejects gives
     * false instead of an exception.
     */
    private val ipv6Support = lazy {
        try {
            InetAddress.getByName(publicIp) is Inet6Address
        } catch (ignore: Exception) {
            false
        }
    }

    private fun hasIpv6Support(): Boolean = ipv6Support.value

    override val wifiProviderAsn: String
        get() = asnRaw
    override val wifiProviderName: String
        get() = asnOrg

    override fun hasWifiProviderInfo(): Boolean {
        // The shared default logic decides this from the getters below, so it reads asnRaw and
        // asnOrg.
        return WifiProviderInfo.Defaults.hasWifiProviderInfo(this)
    }

    override fun supportsIpV6(): Boolean {
        return hasIpv6Support()
    }
}
