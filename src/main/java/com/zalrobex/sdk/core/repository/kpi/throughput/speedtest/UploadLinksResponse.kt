/*
 * Maps a Gson-parsed upload links response onto UploadLinks. The scheme and host of the first link
 * become a shared host, and every link is reported relative to that host.
 */
package com.zalrobex.sdk.core.repository.kpi.throughput.speedtest

import androidx.annotation.Keep
import com.zalrobex.weplansdk.UploadLinks
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.net.URL

@Keep
internal class UploadLinksResponse: UploadLinks {

    @SerializedName("id")
    @Expose
    val id: String = ""

    @SerializedName("provider")
    @Expose
    val providerRaw: String = ""

    @SerializedName("links")
    @Expose
    val linksRaw: List<String> = listOf()

    private val hostProcessed: String by lazy {
        linksRaw.firstOrNull()?.let {
            val url = URL(it)
            "${url.protocol}://${url.host}"
        } ?: ""
    }

    private val hostRemovedLinkList: List<String> by lazy {
        linksRaw.map {
            it.removePrefix(hostProcessed)
        }
    }

    override val host: String
        get() = hostProcessed

    override val links: List<String>
        get() = hostRemovedLinkList

    override val provider: String
        get() = providerRaw
}
