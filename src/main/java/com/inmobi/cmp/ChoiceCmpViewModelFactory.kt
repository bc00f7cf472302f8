/*
 * Builds a ChoiceCmpViewModel, taking each constructor argument from the shared ServiceLocator.
 */
package com.inmobi.cmp

import com.inmobi.cmp.di.ServiceLocator

internal class ChoiceCmpViewModelFactory {
    @Suppress("UNCHECKED_CAST")
    fun <T> create(): T {
        // T is erased, so this cast is not checked here; asking for an unrelated type fails only
        // where the caller uses the result.
        return ChoiceCmpViewModel(
            ServiceLocator.storage,
            ServiceLocator.tcModel,
            ServiceLocator.portalConfig,
            ServiceLocator.gvlRepository,
            ServiceLocator.cmpRepository,
            ServiceLocator.portalConfigRepository,
            ServiceLocator.translationsTextRepository,
                ServiceLocator.geoIPRepository,
            ServiceLocator.googleVendorsRepository,
                ServiceLocator.choiceStyleSheetRepository,
        ) as T
    }
}
