/*
 * Supplies StacksViewModel with the shared TC model and translations repository from the service
 * locator.
 */
package com.inmobi.cmp.presentation.stacks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.inmobi.cmp.di.ServiceLocator

class StacksViewModelFactory : ViewModelProvider.Factory {
    /**
     * modelClass is not checked; a StacksViewModel is always built and cast to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return StacksViewModel(
            ServiceLocator.getTCModel(),
            ServiceLocator.getTranslationsTextRepository()
        ) as T
    }
}
