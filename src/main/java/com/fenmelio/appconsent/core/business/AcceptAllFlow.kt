/*
 * Emits one AllowAll action; with excludeGeoloc it carries the geoloc purpose taken from the DAO's
 * temporary state, otherwise it uses the no-argument form.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.model.reducer.action.AllowAll

import kotlinx.coroutines.flow.FlowCollector

internal class AcceptAllFlow(private val excludeGeoloc: Boolean, private val core: AbstractCore) {
    suspend operator fun invoke(collector: FlowCollector<AllowAll>) {
        collector.emit(
            if (excludeGeoloc) AllowAll(core.tryToExtractPurposeGeolocFrom(core.mStateDao.temporaryState))
            else AllowAll()
        )
    }
}
