package com.velvovik.sdk.nativead

/**
 * A loaded native ad, handed to [NativeAdContentCallback].
 */
abstract class NativeAdContent
