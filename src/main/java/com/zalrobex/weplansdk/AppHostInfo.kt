package com.zalrobex.weplansdk

/**
 * The app the SDK runs in.
 */
interface AppHostInfo {
    fun isDebug(): Boolean
}
