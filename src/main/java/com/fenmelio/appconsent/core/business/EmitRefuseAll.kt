/*
 * Emits exactly one DenyAll action into the collector, typed as CONTINUE_WITHOUT_ACCEPTING when
 * that is requested and null otherwise. When excludeGeoloc is set, the action also excludes the
 * geolocation purpose taken from the current temporary state.
 */
package com.fenmelio.appconsent.core.business

import ac.Models

import com.fenmelio.appconsent.core.model.reducer.action.DenyAll

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<DenyAll>.emitRefuseAll(
    core: AbstractCore,
    continueWithoutAccepting: Boolean,
    excludeGeoloc: Boolean
) {
    emit(
        if (excludeGeoloc) {
            val tmpState = core.mStateDao.temporaryState
            // Whatever this extraction returns is passed as DenyAll's exclude argument.
            val geoloc = core.tryToExtractPurposeGeolocFrom(tmpState)
            DenyAll(
                exclude = geoloc,
                consentType = if (continueWithoutAccepting) Models.Consent.EnumConsentType.CONTINUE_WITHOUT_ACCEPTING else null,
            )
        } else {
            // No exclude argument is passed here, so DenyAll falls back to its default.
            DenyAll(consentType = if (continueWithoutAccepting) Models.Consent.EnumConsentType.CONTINUE_WITHOUT_ACCEPTING else null)
        }
    )
}
