/*
 * Reports whether SDK data may be generated, which holds only when the host app's build info says
 * it is not a debug build.
 */
package com.zalrobex.sdk.core.repository.sqlite

import android.content.Context
import androidx.annotation.Keep
import com.zalrobex.weplansdk.BuildInfo

@Keep
internal object SdkDatabaseAvailability {

    private fun Context.isAppHostInRelease(): Boolean {
        return !BuildInfo.get(this).getAppHostInfo().isDebug()
    }

    fun canGenerateData(context: Context): Boolean {
        return context.isAppHostInRelease()
    }
}
