package com.velvovik.sdk

/**
 * Told each time an ad records an impression.
 */
fun interface OnAdImpressionListener {
    fun onAdImpression(ad: AdContentInfo)
}
