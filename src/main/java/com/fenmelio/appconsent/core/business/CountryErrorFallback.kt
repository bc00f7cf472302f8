/*
 * Emits a single default-constructed HelloReply to the given collector, as a fallback value after
 * an error.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.model.api.proto.HelloReply
import kotlinx.coroutines.flow.FlowCollector

private object CountryErrorFallback {
    suspend fun emitEmpty(collector: FlowCollector<HelloReply>, error: Throwable) {
        collector.emit(HelloReply())
    }
}
