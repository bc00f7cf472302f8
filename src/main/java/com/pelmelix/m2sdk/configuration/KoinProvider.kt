package com.pelmelix.m2sdk.configuration

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/**
 * Gives the Koin instance a component resolves its dependencies from.
 */
object KoinProvider {

    fun getKoin(component: KoinComponent): Koin = component.getKoin()
}
