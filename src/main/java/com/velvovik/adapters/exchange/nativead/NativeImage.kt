package com.velvovik.adapters.exchange.nativead

import org.json.JSONObject

/**
 * An image asset of a native ad response: its address and its asset type.
 */
internal class NativeImage(json: JSONObject) {
    val url: String = json.optString("url")
    val type: Int = json.optInt("type", -1)
}
