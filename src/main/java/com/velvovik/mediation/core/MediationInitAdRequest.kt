package com.velvovik.mediation.core

/**
 * A request to initialize an ad network for the given app.
 */
interface MediationInitAdRequest {
    val appID: String
}
