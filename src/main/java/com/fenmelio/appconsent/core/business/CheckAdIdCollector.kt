/*
 * Compares an advertising ID with the stored user ID, updates the stored ID and consents as
 * needed, then signals completion with Unit.
 */
package com.fenmelio.appconsent.core.business

import io.fenmelio.appconsent.logger.ACLogger

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emit [Unit]
 */
class CheckAdIdCollector<T>(private val collector: FlowCollector<Unit>, private val core: AbstractCore) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        val previousUserId = core.mUserProvider.userId
        ACLogger.d(AbstractCore.tag, "Previous Advertising ID used : $previousUserId")
        // A blank stored ID means none was recorded yet, so the new ID is stored and consents
        // stay.
        if (previousUserId.isBlank()) {
            ACLogger.d(AbstractCore.tag, "New Advertising set")
            core.mUserProvider.userId = value
        } else if (previousUserId != value) { // New Advertising ID: stored consents are cleared
            ACLogger.d(AbstractCore.tag, "We have detected a new Advertising ID, we resetting old consent!")
            // Consents are cleared before the new ID replaces the old one.
            core.mConsentProvider.clearConsents()
            core.mUserProvider.userId = value
        } else {
            ACLogger.d(AbstractCore.tag, "No change detected...")
        }
        // Unit is emitted in all three branches, so downstream continues whether or not the ID
        // changed.
        collector.emit(Unit)
    }
}
