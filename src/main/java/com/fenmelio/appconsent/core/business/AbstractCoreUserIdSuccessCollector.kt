/*
 * Adapts a plain success callback into a Unit flow collector, so that each emission invokes the
 * callback once.
 */
package com.fenmelio.appconsent.core.business

import kotlinx.coroutines.flow.FlowCollector

internal class AbstractCoreUserIdSuccessCollector(
    private val success: () -> Unit,
) :
    FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        success.invoke()
    }
}
