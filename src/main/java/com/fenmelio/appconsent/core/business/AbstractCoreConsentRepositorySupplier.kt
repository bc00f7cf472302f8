/*
 * Supplies a ConsentRepository as a no-argument function, fetching it from CoreInjector on every
 * invocation.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.repository.ConsentRepository

internal object AbstractCoreConsentRepositorySupplier : () -> ConsentRepository {
    override fun invoke() = CoreInjector.provideConsentRepository()
}
