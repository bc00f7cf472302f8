/*
 * Adds extension functions on NetworkRegistry that pass one call to a group of adapters. Consent
 * changes go to the consent adapters, start goes to the ready adapters, and stop goes to all
 * adapters.
 */
package io.bravovia.extensions

import android.content.Context

import io.bravovia.consent.models.ConsentData
import io.bravovia.networks.NetworkRegistry

internal fun NetworkRegistry.notifyConsentChange(context: Context, consent: ConsentData) {
    consentAdapters().forEach { adapter -> adapter.notifyConsentChange(context, consent) }
}

internal fun NetworkRegistry.startReady(context: Context) {
    readyAdapters().forEach { adapter -> adapter.start(context) }
}

internal fun NetworkRegistry.stopAll(context: Context) {
    allAdapters().forEach { adapter -> adapter.stop(context) }
}
