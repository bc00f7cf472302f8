/*
 * Saves each State it receives with the state DAO's save and then forwards that call's Boolean
 * result, giving one Boolean per saved state.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.model.reducer.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * Saves the state and emits whether the save succeeded.
 */
class AcceptAllAndQuitStateCollector<T>(private val collector: FlowCollector<Boolean>, private val core: AbstractCore) :
    FlowCollector<State> {
    override suspend fun emit(value: State) {
        val saved: Boolean = core.mStateDao.save(value)
        collector.emit(saved)
    }
}
