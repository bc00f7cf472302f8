/*
 * Parses a native ad JSON body, wrapped in a "native" object or bare, into flat fields: link and
 * click trackers, impression trackers, title, main image, icon, numbered data values and a VAST
 * tag. The JSON constructor fills these once, and the no-argument constructor leaves them empty.
 * merge fills this instance's gaps from another response and joins both tracker lists, so partial
 * responses can be combined.
 */
package com.velvovik.adapters.exchange.nativead

import com.velvovik.adapters.exchange.api.rendering.NativeRenderer
import org.json.JSONArray
import org.json.JSONObject

internal class NativeAdResponse {

    var renderer: NativeRenderer? = null

    var fallbackUrl: String? = null
        private set

    var linkUrl: String? = null
        private set

    /**
     * Slots indexed by a data asset's type number. There are 13 slots, so types 0 to 12 are kept.
     */
    val dataValues = arrayOfNulls<String>(13)
    var impressionTrackers: MutableList<String> = ArrayList()
        private set
    var clickTrackers: MutableList<String> = ArrayList()
        private set
    var privacy: String? = null
        private set
    var assetsUrl: String? = null
        private set
    var title: String? = null
        private set
    var mainImage: NativeImage? = null
        private set
    var icon: NativeImage? = null
        private set
    var vastTag: String? = null
        private set

    constructor()

    constructor(json: JSONObject) {
        val response = json.optJSONObject("native") ?: json

        // Privacy Policy
        privacy = response.opt("privacy")?.toString()

        // Assets Url
        assetsUrl = response.opt("assetsurl")?.toString()

        // Click Url
        parseLink(response)

        // Impression Trackers
        val impTrackers: JSONArray? = response.optJSONArray("imptrackers")
        if (impTrackers != null) {
            var i = 0
            val count = impTrackers.length()
            while (i < count) {
                // Null entries are checked before getString and skipped, and blank strings are
                // dropped too.
                val src = if (impTrackers.isNull(i)) null else impTrackers.getString(i)
                if (!src.isNullOrBlank()) impressionTrackers.add(src)
                i++
            }
        }

        // Event Trackers (Url only)
        val eventTrackers: JSONArray? = response.optJSONArray("eventtrackers")
        if (eventTrackers != null) {
            var i = 0
            val count = eventTrackers.length()
            while (i < count) {
                val tracker = eventTrackers.optJSONObject(i)
                // Any event tracker object with a url field goes into the impression list,
                // whatever its event type. A blank url is kept, but a missing one is skipped.
                val src = tracker?.opt("url")?.toString()
                if (src != null) impressionTrackers.add(src)
                i++
            }
        }

        // Assets
        val assets = response.optJSONArray("assets")
        var i = assets?.length() ?: 0
        // Assets are walked from last to first, so for overwritten fields the lowest index wins:
        // titles at index 0 and 2 leave index 0's title. An asset link is read only while linkUrl
        // is still null.
        while (--i >= 0) {
            // getJSONObject throws JSONException for a non-object element, which aborts the
            // constructor.
            val asset = assets!!.getJSONObject(i)

            // Asset Link
            if (linkUrl == null) parseLink(asset)

            // Title
            val titleObj = asset.optJSONObject("title")
            if (titleObj != null) {
                val text = titleObj.opt("text")?.toString()
                if (!text.isNullOrBlank()) title = text
            }

            // Image
            val imageObj = asset.optJSONObject("img")
            if (imageObj != null) {
                val image = NativeImage(imageObj)
                // An image with a blank url is ignored and keeps any earlier one.
                if (image.url.isNotBlank()) {
                    // Image type 3 is the main image; any other type becomes the icon.
                    if (image.type == 3) mainImage = image else icon = image
                }
            }

            // Fills Values
            val data = asset.optJSONObject("data")
            if (data != null) {
                val type = data.optInt("type", -1)
                val value = data.opt("value")?.toString()
                // For example, type 2 with value "Buy" fills dataValues[2]. A missing type reads
                // as -1 and, like type 13, is dropped.
                if (type in dataValues.indices && !value.isNullOrBlank()) dataValues[type] = value
            }

            // Video
            val video = asset.optJSONObject("video")
            if (video != null) {
                val tag = video.optString("vasttag")
                if (!tag.isNullOrBlank()) vastTag = tag
            }
        }
    }

    /**
     * Overwrites linkUrl and fallbackUrl, even with null, and appends non-blank click trackers. It
     * returns early when there is no link object, and trackers accumulate across calls.
     */
    private fun parseLink(response: JSONObject) {
        val link: JSONObject = response.optJSONObject("link") ?: return
        linkUrl = link.opt("url")?.toString()
        fallbackUrl = link.opt("fallback")?.toString()

        val clickTrackers: JSONArray? = link.optJSONArray("clicktrackers")
        if (clickTrackers != null) {
            var i = 0
            val count = clickTrackers.length()
            while (i < count) {
                val src = if (clickTrackers.isNull(i)) null else clickTrackers.getString(i)
                if (!src.isNullOrBlank()) this.clickTrackers.add(src)
                i++
            }
        }
    }

    fun merge(other: NativeAdResponse) {
        if (linkUrl == null) linkUrl = other.linkUrl
        if (privacy == null) privacy = other.privacy
        if (title == null) title = other.title
        if (mainImage == null) mainImage = other.mainImage
        if (icon == null) icon = other.icon
        if (assetsUrl == null) assetsUrl = other.assetsUrl

        var i = 0
        val count = dataValues.size
        while (i < count) {
            val value = dataValues[i]
            // Blank values count as missing here, while the fields above are replaced only when
            // null.
            if (value == null || value.isBlank()) dataValues[i] = other.dataValues[i]
            i++
        }

        // Entries from this instance come first and duplicates are removed, so [a, b] merged with
        // [b, c] gives [a, b, c].
        impressionTrackers = (impressionTrackers + other.impressionTrackers).distinct().toMutableList()
        clickTrackers = (clickTrackers + other.clickTrackers).distinct().toMutableList()
    }
}
