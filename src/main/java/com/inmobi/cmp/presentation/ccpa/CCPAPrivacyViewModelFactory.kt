/*
 * Builds CCPAPrivacyViewModel from ServiceLocator and ChoiceCmp globals, ignoring modelClass, so
 * it only serves that one view model type.
 */
package com.inmobi.cmp.presentation.ccpa

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.di.ServiceLocator

internal class CCPAPrivacyViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Dependencies are read at each create call, so the callback and portal config are
        // whatever ChoiceCmp holds at that moment.
        return CCPAPrivacyViewModel(
            ServiceLocator.storage,
            ChoiceCmp.callback,
            ServiceLocator.translationsTextRepository.getCCPAScreenText(),
            ChoiceCmp.portalConfig,
            ServiceLocator.trackingModule
        ) as T
    }
}
