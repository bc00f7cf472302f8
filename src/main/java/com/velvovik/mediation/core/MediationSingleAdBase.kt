/*
 * Base for single-use ads, where an instance counts as in use until fieldExpired becomes true.
 */
package com.velvovik.mediation.core

import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdError

internal abstract class MediationSingleAdBase : MediationAdBase(), MediationSingleAd,
    MediationAdLoader {

    @WorkerThread
    override fun isInstanceInUse(): Boolean {
        return !fieldExpired
    }

    /**
     * When this returns true, the request has already been failed with code 0 and the message
     * "Instance already used". When it returns false, the request is left untouched.
     */
    fun isInstanceInUse(request: MediationAdUnitRequest): Boolean {
        if (isInstanceInUse()) {
            request.onFailure(AdError(0, "Instance already used"))
            return true
        }
        return false
    }
}
