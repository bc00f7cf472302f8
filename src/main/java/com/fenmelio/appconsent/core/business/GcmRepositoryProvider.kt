/*
 * A singleton function object that, each time it is invoked, returns the GCM repository supplied
 * by CoreInjector.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.di.CoreInjector
import io.fenmelio.appconsent.core.gcm.repository.GCMRepositoryContract

private object GcmRepositoryProvider : () -> GCMRepositoryContract {
    override fun invoke(): GCMRepositoryContract = CoreInjector.provideGCMRepository()
}
