/*
 * Wraps WorkManager.getInstance so any exception yields null instead of propagating.
 */
package io.bravovia.work.extensions

import android.content.Context
import androidx.work.WorkManager

fun getWorkManagerOrNull(context: Context): WorkManager? = runCatching {
    WorkManager.getInstance(context)
}.getOrNull()
