/*
 * Makes WorkManager work wait for a connected network, but waives this on API 22 and below.
 */
package io.bravovia.extensions

import android.os.Build
import androidx.work.Constraints
import androidx.work.NetworkType

internal fun Constraints.Builder.setOnlyIfConnected() =
	setRequiredNetworkType(if (Build.VERSION.SDK_INT <= 22) NetworkType.NOT_REQUIRED else NetworkType.CONNECTED)
