/*
 * On each HelloReply, decides whether consent needs updating, records that in the consent
 * provider, then reports it to the callback.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.model.api.proto.HelloReply
import io.fenmelio.appconsent.logger.ACLogger
import kotlinx.coroutines.flow.FlowCollector

private class UpdateCheckCollector(
    private val lastCmpHash: String,
    private val core: AbstractCore,
    private val callback: (Boolean) -> Unit
) : FlowCollector<HelloReply> {
    override suspend fun emit(value: HelloReply) {
        ACLogger.d(
            AbstractCore.tag,
            "TRACE OLD hash: $lastCmpHash"
        )
        // A changed cmpHash alone makes this true; with equal hashes it depends on
        // needUserConsents().
        val needToUpdate = value.cmpHash != lastCmpHash || core.needUserConsents()
        core.mConsentProvider.setNeedToUpdate(needToUpdate)
        callback.invoke(needToUpdate)
    }
}
