/*
 * Extends the ad unit request with a writable unit ID, bid response and floor. It adds setters for
 * mute, AdChoices placement, size and source ID, and methods that collect signals or load an ad,
 * either directly or after initializing.
 */
package com.velvovik.mediation.core

import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.api.MediationAdSignalCallback
import com.cleversolutions.ads.AdSize

internal interface MediationMutableAdUnitRequest : MediationAdUnitRequest {

    override var unitId: String

    override var bidResponse: String?

    override var floor: Double

    fun setVideoMuted(value: Boolean)

    fun setAdChoicesPlacement(value: Int)

    fun setAdSize(value: AdSize)
    fun setSourceId(sourceId: Int)

    fun collectSignals(callback: MediationAdSignalCallback)

    fun loadAd(callback: MediationAdLoadCallback)

    fun initAndLoadAd(callback: MediationAdLoadCallback)

    fun initAndCollectSignals(callback: MediationAdSignalCallback)
}
