/*
 * Supplies a ConsentProvider as a no-argument function, fetching it from CoreInjector on every
 * invocation.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.provider.ConsentProvider

internal object AbstractCoreConsentProviderSupplier : () -> ConsentProvider {
    override fun invoke() = CoreInjector.provideConsentProvider()
}
