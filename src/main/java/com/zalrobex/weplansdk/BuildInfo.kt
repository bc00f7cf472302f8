package com.zalrobex.weplansdk

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * What the SDK knows about the build it runs in.
 */
class BuildInfo private constructor(private val context: Context) {

    fun getAppHostInfo(): AppHostInfo = object : AppHostInfo {
        override fun isDebug(): Boolean = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    companion object {
        fun get(context: Context): BuildInfo = BuildInfo(context.applicationContext ?: context)
    }
}
