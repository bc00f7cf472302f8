/*
 * Forwards each Notice it collects unchanged to the downstream collector, with no filtering or
 * side effects.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.model.Notice
import kotlinx.coroutines.flow.FlowCollector

private class NoticeCollector(
    private val downstream: FlowCollector<Notice>
) : FlowCollector<Notice> {
    override suspend fun emit(value: Notice) {
        downstream.emit(value)
    }
}
