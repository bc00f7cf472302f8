/*
 * Persists each emitted State through the save method of the core's state DAO, then forwards the
 * Boolean that save returns to the wrapped collector.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.model.reducer.State

import kotlinx.coroutines.flow.FlowCollector

internal class AbstractCoreRefuseAllAndQuitCollector(
    private val collector: FlowCollector<Boolean>,
    private val core: AbstractCore
) : FlowCollector<State> {
    override suspend fun emit(value: State) {
        val saved = core.mStateDao.save(value)
        collector.emit(saved)
    }
}
