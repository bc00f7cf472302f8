package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.model.api.proto.HelloReply
import kotlinx.coroutines.flow.FlowCollector

/** Store the reply in the configuration provider, then pass it downstream. */
private class HelloReplyCollector(
    private val downstream: FlowCollector<HelloReply>,
    private val core: AbstractCore
) : FlowCollector<HelloReply> {
    override suspend fun emit(value: HelloReply) {
        // Stored before forwarding so downstream collectors already see this reply in the
        // configuration provider.
        core.mConfigurationProvider.helloReply = value
        downstream.emit(value)
    }
}
