/*
 * Supplies a configuration DAO by delegating to CoreInjector each time it is invoked.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.dao.ConfigurationDao
import com.fenmelio.appconsent.core.di.CoreInjector

internal object AbstractCoreConfigDaoSupplier : () -> ConfigurationDao {
    override fun invoke() = CoreInjector.provideConfigDao()
}
