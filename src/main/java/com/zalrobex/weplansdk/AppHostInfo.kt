package com.zalrobex.weplansdk

/**
 * The app the SDK runs in: its version, package, target SDK, the permissions it holds and
 * whether it is a debug build.
 */
interface AppHostInfo {
    val appVersion: Int
    val packageName: String
    val targetSdk: Int
    val grantedPermissions: List<String>
    val debug: Boolean

    fun isDebug(): Boolean = debug
}
