/*
 * Supplies a UserProvider as a no-argument function, fetched from CoreInjector on each invocation.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.provider.UserProvider

internal object AbstractCoreUserProviderSupplier : () -> UserProvider {
    override fun invoke() = CoreInjector.provideUserProvider()
}
