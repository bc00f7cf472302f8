package com.zalrobex.weplansdk

import android.app.ActivityManager.RunningAppProcessInfo

/**
 * How important Android considers a process, with the importance value it reports.
 */
enum class ProcessImportance(val value: Int) {
    UNKNOWN(-1),
    FOREGROUND(RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
    FOREGROUND_SERVICE(RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE),
    VISIBLE(RunningAppProcessInfo.IMPORTANCE_VISIBLE),
    PERCEPTIBLE(RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE),
    SERVICE(RunningAppProcessInfo.IMPORTANCE_SERVICE),
    CACHED(RunningAppProcessInfo.IMPORTANCE_CACHED),
    GONE(RunningAppProcessInfo.IMPORTANCE_GONE);

    companion object {
        fun fromValue(value: Int): ProcessImportance = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }
}
