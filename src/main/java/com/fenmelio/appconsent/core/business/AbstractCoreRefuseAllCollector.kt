/*
 * Stores each emitted State through the saveTemporaryState method of the core's state DAO and
 * passes the returned Boolean on to the wrapped collector; unlike the refuse-all-and-quit
 * collector, it never calls save.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.model.reducer.State

import kotlinx.coroutines.flow.FlowCollector

internal class AbstractCoreRefuseAllCollector(
    private val collector: FlowCollector<Boolean>,
    private val core: AbstractCore
) : FlowCollector<State> {
    override suspend fun emit(value: State) {
        val saved = core.mStateDao.saveTemporaryState(value)
        collector.emit(saved)
    }
}
