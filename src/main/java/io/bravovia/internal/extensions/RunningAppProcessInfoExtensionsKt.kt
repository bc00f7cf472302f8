/*
 * Treats a process as the main one when its name is missing, empty or equal to the package name.
 */
package io.bravovia.internal.extensions

import android.app.ActivityManager
import android.content.Context

fun ActivityManager.RunningAppProcessInfo.isMainProcess(
    context: Context
): Boolean = (processName.isNullOrEmpty() || processName == context.packageName)
