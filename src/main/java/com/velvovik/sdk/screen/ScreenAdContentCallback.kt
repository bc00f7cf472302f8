package com.velvovik.sdk.screen

/**
 * Receives the load and show events of a [ScreenAdContent].
 */
abstract class ScreenAdContentCallback
