package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.model.reducer.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * Saves the state as temporary state and emits whether the save succeeded.
 */
class AcceptAllStateCollector<T>(private val collector: FlowCollector<Boolean>, private val core: AbstractCore) :
    FlowCollector<State> {
    override suspend fun emit(value: State) {
        // Writes to temporary state, not the final saved state; the result, true or false, is
        // passed on unchanged.
        val saved: Boolean = core.mStateDao.saveTemporaryState(value)
        collector.emit(saved)
    }
}
