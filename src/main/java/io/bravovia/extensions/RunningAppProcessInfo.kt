/*
 * Treats a process as the app's main process when its name is null, empty, or equal to the package
 * name.
 */
package io.bravovia.extensions

import android.app.ActivityManager
import android.content.Context

internal fun ActivityManager.RunningAppProcessInfo.isMain(context: Context): Boolean {
	val processName = processName
	return processName.isNullOrEmpty() || processName == context.packageName
}
