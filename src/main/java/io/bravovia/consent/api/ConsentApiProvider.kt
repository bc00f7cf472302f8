/*
 * Looks up ConsentApi in the service registry on the first call and reuses that instance
 * afterwards.
 */
package io.bravovia.consent.api

import io.bravovia.api.ServiceLocator

internal object ConsentApiProvider {
    private val apiLazy = lazy { ServiceLocator.registry.get(ConsentApi::class) }
    fun getApi(): ConsentApi = apiLazy.value
}
