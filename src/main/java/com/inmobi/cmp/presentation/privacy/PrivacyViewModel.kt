/*
 * Backs the initial privacy screen by serving its texts from an InitScreen, deciding whether the
 * reject button shows, loading the publisher logo and handling accept-all and reject-all. Both
 * button handlers work in the same order: they change the TCModel first, then call saveConsent,
 * then return the LiveData that UI.consentAllAcceptation produces for the matching interaction
 * under GDPR.
 */
package com.inmobi.cmp.presentation.privacy

import android.graphics.Bitmap
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.inmobi.cmp.core.model.TCModel
import com.inmobi.cmp.core.model.tracking.Regulation
import com.inmobi.cmp.core.model.tracking.UI
import com.inmobi.cmp.core.model.tracking.UIInteractions
import com.inmobi.cmp.data.model.InitScreen
import com.inmobi.cmp.data.repository.ConsentRepository
import com.inmobi.cmp.data.repository.PortalConfigRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PrivacyViewModel(
    private val tcModel: TCModel,
    private val portalConfigRepository: PortalConfigRepository,
    private val consentRepository: ConsentRepository,
    private val disagreeButtonShowing: Boolean,
    private val initScreen: InitScreen,
    val totalVendors: Int?
) : ViewModel() {

    /**
     * The callback runs on the IO thread inside viewModelScope, so callers must switch to the main
     * thread before touching views, and it never fires if the ViewModel is cleared first.
     */
    fun getPublisherLogo(result: (Bitmap) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            result.invoke(portalConfigRepository.getPublisherLogo())
        }
    }

    fun agreeButtonClick(): LiveData<String> {
        // setAll runs before saveConsent, so the save is only requested once the model is fully
        // set.
        tcModel.setAll()
        consentRepository.saveConsent()
        return UI.consentAllAcceptation(UIInteractions.ACCEPT_ALL, Regulation.GDPR)
    }

    fun disagreeButtonClick(): LiveData<String> {
        tcModel.unsetAll()
        consentRepository.saveConsent()
        return UI.consentAllAcceptation(UIInteractions.REJECT_ALL, Regulation.GDPR)
    }

    fun getTitle() = initScreen.title

    fun getBody() = initScreen.body

    fun getAgreeButtonText() = initScreen.accept

    fun getDisagreeButtonText() = initScreen.reject

    /**
     * GONE rather than INVISIBLE, so a hidden reject button takes no layout space.
     */
    fun getDisagreeButtonVisibility() = if (disagreeButtonShowing) View.VISIBLE else View.GONE

    fun getOptionButtonText() = initScreen.settings

    fun getPrivacyPolicyLinkText() = initScreen.privacyPolicyLinkText

    fun getPrivacyPolicyLink() = initScreen.privacyPolicyLink

    fun getConsentLinkText() = initScreen.consentLink
}
