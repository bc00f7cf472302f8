/*
 * Supplies an XChangeProvider as a no-argument function, fetched from CoreInjector on each
 * invocation.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.provider.XChangeProvider

internal object AbstractCoreXChangeProviderSupplier : () -> XChangeProvider {
    override fun invoke() = CoreInjector.provideXChangeProvider()
}
