/*
 * Supplies a ConfigurationProvider as a no-argument function, fetching it from CoreInjector each
 * time it is invoked.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.provider.ConfigurationProvider

internal object AbstractCoreConfigurationProviderSupplier : () -> ConfigurationProvider {
    override fun invoke() = CoreInjector.provideConfigurationProvider()
}
