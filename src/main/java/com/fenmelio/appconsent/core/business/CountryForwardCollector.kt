/*
 * Passes every HelloReply it receives straight to the downstream collector unchanged, suspending
 * until the downstream emit returns.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.model.api.proto.HelloReply
import kotlinx.coroutines.flow.FlowCollector

private class CountryForwardCollector(
    private val downstream: FlowCollector<HelloReply>
) : FlowCollector<HelloReply> {
    override suspend fun emit(value: HelloReply) {
        downstream.emit(value)
    }
}
