package com.zalrobex.weplansdk

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat

/**
 * What the SDK knows about the build it runs in.
 */
class BuildInfo private constructor(private val context: Context) {

    fun getAppHostInfo(): AppHostInfo = object : AppHostInfo {
        private val packageInfo: PackageInfo by lazy {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        }

        override val appVersion: Int
            get() = PackageInfoCompat.getLongVersionCode(packageInfo).toInt()

        override val packageName: String
            get() = context.packageName

        override val targetSdk: Int
            get() = context.applicationInfo.targetSdkVersion

        override val grantedPermissions: List<String>
            get() {
                val permissions = packageInfo.requestedPermissions ?: return listOf()
                val flags = packageInfo.requestedPermissionsFlags ?: return listOf()
                return permissions.filterIndexed { index, _ ->
                    index < flags.size && (flags[index] and PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0
                }
            }

        override val debug: Boolean
            get() = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    companion object {
        fun get(context: Context): BuildInfo = BuildInfo(context.applicationContext ?: context)
    }
}
