package com.fenmelio.appconsent.core.business

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes a user-id load failure to the given error callback unchanged.
 */
internal suspend fun FlowCollector<Unit>.onLoadUserIdError(
    error: (Throwable) -> Unit,
    e: Throwable,
) {
    error.invoke(e)
}
