/*
 * Supplies the CCPA privacy screen with its texts, link URLs and link visibility flags, and
 * records the user's choice. Texts come from the screen-text object. Links and their labels come
 * from the optional portal config, and each falls back to an empty string when any part of the
 * chain is null. setIABUSPrivacyString writes the preference to shared storage first, then passes
 * the stored privacy string to the callback and, on an IO coroutine, to tracking.
 * hasBeenConsentGiven later reads that same stored string back.
 */
package com.inmobi.cmp.presentation.ccpa

import androidx.lifecycle.ViewModel

import com.inmobi.cmp.ChoiceCmpCallback
import com.inmobi.cmp.core.model.portalconfig.PortalConfig
import com.inmobi.cmp.core.model.portalconfig.PrivacyAcceptance
import com.inmobi.cmp.core.model.tracking.Regulation
import com.inmobi.cmp.core.model.tracking.Tracking
import com.inmobi.cmp.data.model.CCPAScreen
import com.inmobi.cmp.data.storage.SharedStorage
import com.inmobi.cmp.data.storage.SharedStorageKeys

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class CCPAPrivacyViewModel(
    private val sharedStorage: SharedStorage,
    private val callback: ChoiceCmpCallback?,
    private val screenTexts: CCPAScreen,
    private val portalConfig: PortalConfig?,
    private val tracking: Tracking
) : ViewModel() {

    fun getTitle(): String {
        return screenTexts.title
    }

    fun getBackLabel(): String {
        return screenTexts.backLabel
    }

    fun getBody(): String {
        // Only the first body entry is shown, and an empty list yields an empty string.
        return screenTexts.body.firstOrNull().orEmpty()
    }

    fun getPrivacyPolicyLink(): String{
        return portalConfig?.coreConfig?.uspPrivacyPolicyLink.orEmpty()
    }

    fun getPrivacyPolicyLinkText(): String {
        return portalConfig?.premiumUiLabels?.uspPrivacyPolicyLinkText.orEmpty()
    }

    fun getDeleteDataLink(): String{
        return portalConfig?.coreConfig?.uspDeleteDataLink.orEmpty()
    }

    fun getDeleteDataLinkText(): String {
        return portalConfig?.premiumUiLabels?.uspDeleteDataLinkText.orEmpty()
    }

    fun getAccessDataLink(): String{
        return portalConfig?.coreConfig?.uspAccessDataLink.orEmpty()
    }

    fun getAccessDataLinkText(): String {
        return portalConfig?.premiumUiLabels?.uspAccessDataLinkText.orEmpty()
    }

    /**
     * A link is visible only when both its label and its URL are non-empty, so a URL with no text,
     * or text with no URL, stays hidden.
     */
    fun getPrivacyPolicyLinkVisibility(): Boolean {
        return getPrivacyPolicyLinkText().isNotEmpty() && !portalConfig?.coreConfig?.uspPrivacyPolicyLink.isNullOrEmpty()
    }

    fun getDeleteDataLinkVisibility(): Boolean {
        return getDeleteDataLinkText().isNotEmpty() && !portalConfig?.coreConfig?.uspDeleteDataLink.isNullOrEmpty()
    }

    fun getAccessDataLinkVisibility(): Boolean {
        return getAccessDataLinkText().isNotEmpty() && !portalConfig?.coreConfig?.uspAccessDataLink.isNullOrEmpty()
    }

    fun getCCPAContainerLinksVisibility(): Boolean {
        // A missing config or a null flag counts as not suppressed, so the links show unless
        // suppressCcpaLinks is explicitly true.
        return portalConfig?.coreConfig?.suppressCcpaLinks != true
    }

    fun setIABUSPrivacyString(chxConsent: Boolean) {

        // Storage must be written before the callback and the tracker read PRIVACY_STRING, because
        // both rely on the value this call produces.
        sharedStorage.setUSPrivacyPreference(
            optedOutValue = PrivacyAcceptance.fromValue(chxConsent),
            lspactValue = PrivacyAcceptance.fromValue(portalConfig?.coreConfig?.uspLspact)
        )
        callback?.onCCPAConsentGiven(
            sharedStorage.getStringPreference(
                SharedStorageKeys.PRIVACY_STRING
            )
        )
        //privacy action tracker call for Do Not sell consent
        GlobalScope.launch(Dispatchers.IO) {
            // This value is read again inside the coroutine instead of reusing the one given to
            // the callback, and it runs after setUSPrivacyPreference has returned.
            val consentStringValue = sharedStorage.getStringPreference(SharedStorageKeys.PRIVACY_STRING)
            tracking.sendDoneLog(
                chxConsent, null, null,
                consentStringValue, Regulation.CCPA
            )
        }
    }

    /**
     * An empty stored string gives "" here, so the result is false until a preference has been
     * saved.
     */
    fun hasBeenConsentGiven() = getOptedOutValue() == PrivacyAcceptance.YES.value

    /**
     * Takes the single character at index 2 (the end index is exclusive), so a stored "1YNN" gives
     * "N".
     */
    private fun getOptedOutValue() =
        sharedStorage.getStringPreference(SharedStorageKeys.PRIVACY_STRING)
            .takeIf { it.isNotEmpty() }?.substring(OPTED_OUT_START, OPTED_OUT_END).orEmpty()

    companion object {
        private const val OPTED_OUT_START = 2
        private const val OPTED_OUT_END = 3
    }
}
