package com.pelmelix.m2sdk.data_collection

import com.pelmelix.m2sdk.business.repositories.DeviceRepository
import com.pelmelix.m2sdk.configuration.KoinProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

/**
 * Resolves DeviceRepository lazily on each call, from the component's own scope when it has one,
 * otherwise from Koin.
 */
class DeviceRepositoryProvider(private val component: KoinComponent) :
    Function0<DeviceRepository> {
    override fun invoke(): DeviceRepository {
        // Use the scope if starting from a scope component, otherwise get Koin manually
        return when (component) {
            is KoinScopeComponent -> component.scope.get()
            else -> KoinProvider.getKoin(component).get()
        }
    }
}
