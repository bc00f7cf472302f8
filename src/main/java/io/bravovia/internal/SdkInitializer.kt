/*
 * Starts the SDK, with an atomic flag gating entry, then logs the version and sets up activity
 * lifecycle tracking before partner integrations.
 */
package io.bravovia.internal

import android.content.Context
import io.bravovia.Bravovia
import io.bravovia.BravoviaLog
import io.bravovia.atomic.AtomicFlag
import io.bravovia.lifecycle.ActivityLifecycle
import io.bravovia.partners.PartnersInitializer

private val startedFlag = AtomicFlag()

fun initialize(context: Context) {
    // Initialization continues only when set() returns true; otherwise the call does nothing.
    if (!startedFlag.set()) {
        return
    }

    BravoviaLog.i("Bravovia SDK - Version ${Bravovia.versionName}")
    ActivityLifecycle.initialize(context)
    PartnersInitializer.initialize(context)
}
