/*
 * Builds PrivacyViewModel from the shared objects in ServiceLocator, taking the reject-button flag
 * and vendor total from the portal core config and the screen texts from the translations
 * repository.
 */
package com.inmobi.cmp.presentation.privacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.inmobi.cmp.di.ServiceLocator

class PrivacyViewModelFactory : ViewModelProvider.Factory {

    /**
     * modelClass is never read, so every request gets a PrivacyViewModel, cast unchecked to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PrivacyViewModel(
            ServiceLocator.tcModel,
            ServiceLocator.portalConfigRepository,
            ServiceLocator.consentRepository,
            ServiceLocator.portalConfig.coreConfig.initScreenRejectButtonShowing,
            ServiceLocator.translationsTextRepository.getInitScreenTexts(),
            ServiceLocator.portalConfig.coreConfig.totalVendors
        ) as T
    }
}
