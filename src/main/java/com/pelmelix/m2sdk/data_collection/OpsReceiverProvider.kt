/*
 * Supplies an M2SDKOpsReceiver on invoke. It resolves from the component's own scope when the
 * component is a KoinScopeComponent, and otherwise from the Koin instance obtained through
 * KoinProvider.
 */
package com.pelmelix.m2sdk.data_collection

import com.pelmelix.m2sdk.configuration.KoinProvider
import com.pelmelix.m2sdk.core.setup.M2SDKOpsReceiver
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

class OpsReceiverProvider(private val component: KoinComponent) : Function0<M2SDKOpsReceiver> {
    override fun invoke(): M2SDKOpsReceiver {
        return when (component) {
            is KoinScopeComponent -> component.scope.get()
            else -> KoinProvider.getKoin(component).get()
        }
    }
}
