/*
 * Supplies a StateDao as a no-argument function, fetched from CoreInjector on each call.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.dao.StateDao
import com.fenmelio.appconsent.core.di.CoreInjector

internal object AbstractCoreStateDaoSupplier : () -> StateDao {
    override fun invoke() = CoreInjector.provideStateDao()
}
