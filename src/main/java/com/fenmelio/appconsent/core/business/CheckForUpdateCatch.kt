/*
 * Catch handler that passes a failed update check's error to onError and emits nothing to the
 * collector.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.model.api.proto.HelloReply

import kotlinx.coroutines.flow.FlowCollector

internal class CheckForUpdateCatch(private val onError: (Throwable)->Unit) {
    suspend operator fun invoke(collector: FlowCollector<HelloReply>, e: Throwable) {
        onError(e)
    }
}
