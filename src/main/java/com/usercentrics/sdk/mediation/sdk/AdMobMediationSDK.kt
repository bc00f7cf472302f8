/*
 * Records a consent decision for AdMob mediation, but only when the AdMob AdRequest class can be
 * loaded at runtime; the result is false whether or not the library is present.
 */
package com.usercentrics.sdk.mediation.sdk

import com.google.android.gms.ads.AdRequest
import com.usercentrics.sdk.log.UsercentricsLogger
import com.usercentrics.sdk.mediation.MediationSDK

private var admobConsentStatus: Boolean? = null

internal class AdMobMediationSDK(
    override val name: String,
    override val logger: UsercentricsLogger
) : MediationSDK(name, logger) {

    override fun apply(consent: Boolean, isCcpa: Boolean): Boolean {
        // Referencing the class throws when the AdMob library is missing from the classpath, and
        // runCatching turns that into a failed Result instead of a crash.
        val adMobLibExists = runCatching {
            AdRequest::class.java
        }
        val isAdMobApplied = adMobLibExists.isSuccess
        if (!isAdMobApplied) {
            return false
        }

        admobConsentStatus = consent

        return false
    }
}
