/*
 * Adapts footer settings for the second-layer footer, picking button rows by orientation and
 * passing button clicks and opt-out switch changes on to the shared second-layer view model.
 */
package com.usercentrics.sdk.ui.secondLayer.component.footer

import com.usercentrics.sdk.models.settings.PredefinedUIButtonType
import com.usercentrics.sdk.models.settings.PredefinedUIFooterButton
import com.usercentrics.sdk.models.settings.PredefinedUIFooterEntry
import com.usercentrics.sdk.models.settings.PredefinedUIFooterSettings
import com.usercentrics.sdk.ui.secondLayer.UCSecondLayerViewModel

internal class UCFooterViewModelImpl(
    private val footerSettings: PredefinedUIFooterSettings,
    private val landscapeMode: Boolean,
    private val secondLayerViewModel: UCSecondLayerViewModel,
) : UCSecondLayerFooterViewModel {

    /**
     * Landscape mode is fixed at construction, so a view model always serves one orientation's
     * rows.
     */
    override val buttons: List<List<PredefinedUIFooterButton>>
        get() = if (landscapeMode) footerSettings.buttonsLandscape else footerSettings.buttons

    override val optOutToggle: String?
        get() = footerSettings.optOutToggle?.label

    /**
     * A non-null value held by the second-layer view model wins, so a held false overrides a
     * default of true.
     */
    override val optOutToggleInitialValue: Boolean
        get() = secondLayerViewModel.optOutToggleValue ?: footerSettings.optOutToggleInitialValue

    override val poweredBy: PredefinedUIFooterEntry?
        get() = footerSettings.poweredBy

    override fun onButtonClick(type: PredefinedUIButtonType) {
        secondLayerViewModel.onButtonClick(type)
    }

    override fun onOptOutSwitchChanged(state: Boolean) {
        secondLayerViewModel.onOptOutSwitchChanged(state)
    }
}
