/*
 * Exposes an ad unit's cache state, error, status, source, network info, pricing and version, plus
 * a switch for its ignore mode.
 */
package com.velvovik.mediation.api

import com.velvovik.mediation.MediationInfo
import com.cleversolutions.ads.AdError

internal interface MediationInternalEventUnit {
    val isAdCached: Boolean

    val error: AdError?

    val status: Int

    val sourceName: String?

    val networkInfo: MediationInfo

    val costPerMille: Double

    val revenuePrecision: Int

    val versionInfo: String

    fun toggleIgnoreMode()
}
