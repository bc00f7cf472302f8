/*
 * Adds a writable appID, migration by source ID, and initialization.
 */
package com.velvovik.mediation.core

internal interface MediationMutableInitAdRequest : MediationInitAdRequest {
    override var appID: String

    fun migrate(sourceId: Int)
    fun initialize()
}
