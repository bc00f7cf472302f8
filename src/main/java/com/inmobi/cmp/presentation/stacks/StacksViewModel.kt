/*
 * Exposes one consent stack of the TC model as switch items for the stacks screen and writes
 * switch changes back into the model. Purposes and special features come from the GVL, are kept
 * only where the matching vector contains their id and the stack lists them, and carry that
 * vector's current value. Every method rebuilds these lists on each call, so results follow the
 * shared model's current vectors.
 */
package com.inmobi.cmp.presentation.stacks

import androidx.lifecycle.ViewModel
import com.inmobi.cmp.core.model.TCModel
import com.inmobi.cmp.data.model.StacksScreen
import com.inmobi.cmp.data.repository.TranslationsTextRepository
import com.inmobi.cmp.presentation.components.switchlist.SwitchItemData
import com.inmobi.cmp.presentation.components.switchlist.SwitchItemType

class StacksViewModel(
    private val tcModel: TCModel,
    private val translationsTextRepository: TranslationsTextRepository
) : ViewModel() {

    /**
     * Stacks are keyed by the id's decimal string, so stack 3 is looked up as "3"; a missing GVL,
     * stack map or stack yields null.
     */
    fun getStackName(stackId: Int): String? {
        return tcModel.gvl?.stacks?.get(stackId.toString())?.name
    }

    /**
     * Only ids returned by the two lists are cleared, so entries that the vectors do not contain,
     * or that the stack does not include, stay unchanged.
     */
    fun rejectAllConsents(stackId: Int) {
        getStackPurposesList(stackId).forEach {
            tcModel.purposeConsents.unset(it.value.id)
        }
        getStackSpecialFeaturesList(stackId).forEach {
            tcModel.specialFeatureOptions.unset(it.value.id)
        }
    }

    /**
     * Sets each listed purpose and special feature id, the mirror of rejectAllConsents.
     */
    fun acceptAllConsents(stackId: Int) {
        getStackPurposesList(stackId).forEach {
            tcModel.purposeConsents.set(it.value.id)
        }
        getStackSpecialFeaturesList(stackId).forEach {
            tcModel.specialFeatureOptions.set(it.value.id)
        }
    }

    fun getStacksScreenTexts(): StacksScreen {
        return translationsTextRepository.getStacksScreenTexts()
    }

    fun updateConsents(switchItem: SwitchItemData) {
        // Each switch type writes to its own vector; any other item type leaves the model
        // unchanged.
        when (switchItem.itemType) {
            SwitchItemType.SPECIAL_FEATURE -> {
                this.updateSpecialFeatureConsents(switchItem)
            }

            SwitchItemType.PURPOSE -> {
                this.updatePurposeConsents(switchItem)
            }

            else -> {
            }

        }
    }

    /**
     * Collects the distinct non-null states, so {true} means all on, {false} all off, {true,
     * false} a mix, and an empty set means no items or no states.
     */
    fun getCurrentConsentsStates(stackId: Int): Set<Boolean> {
        val currentStates = mutableSetOf<Boolean>()
        val allSwitchItems = getAllSwitchItemsList(stackId)
        allSwitchItems.forEach { switchItem ->
            switchItem.selectedState?.let {
                currentStates.add(it)
            }
        }
        return currentStates
    }

    fun getAllSwitchItemsList(stackId: Int): List<SwitchItemData> {
        // getStackPurposesList returns a new list on each call, so appending here changes no
        // shared state; purposes come before special features.
        val getAllSwitchItems = getStackPurposesList(stackId)
        getAllSwitchItems.addAll(getStackSpecialFeaturesList(stackId))
        return getAllSwitchItems
    }

    private fun getStackSpecialFeaturesList(stackId: Int): MutableList<SwitchItemData> {
        val specialFeatures = mutableListOf<SwitchItemData>()
        tcModel.gvl?.specialFeatures?.let { gvlSpecialFeatures ->

            val consentedSpecialFeatures = gvlSpecialFeatures.filterValues {
                tcModel.specialFeatureOptions.contains(it.id)
            }

            val stackSpecialFeatures = consentedSpecialFeatures.filterValues {
                tcModel.gvl?.stacks?.get(stackId.toString())?.specialFeatures?.contains(it.id) ?: false
            }
            stackSpecialFeatures.forEach { (_, value) ->
                specialFeatures.add(
                    SwitchItemData(
                        value,
                        tcModel.specialFeatureOptions.get(value.id),
                        itemType = SwitchItemType.SPECIAL_FEATURE
                    )
                )
            }
        }
        return specialFeatures
    }

    private fun getStackPurposesList(stackId: Int): MutableList<SwitchItemData> {
        val purposes = mutableListOf<SwitchItemData>()
        tcModel.gvl?.purposes?.let { gvlPurposes ->
            val consentedPurposes = gvlPurposes.filterValues {
                tcModel.purposeConsents.contains(it.id)
            }

            val stackPurposes = consentedPurposes.filterValues {
                tcModel.gvl?.stacks?.get(stackId.toString())?.purposes?.contains(it.id) ?: false
            }

            stackPurposes.forEach { (_, value) ->
                purposes.add(
                    SwitchItemData(
                        value,
                        tcModel.purposeConsents.get(value.id),
                        itemType = SwitchItemType.PURPOSE
                    )
                )
            }
        }
        return purposes
    }

    private fun updatePurposeConsents(purposeItem: SwitchItemData) {
        // A null selectedState counts as off and unsets the id, like false.
        if (purposeItem.selectedState == true)
            tcModel.purposeConsents.set(purposeItem.value.id)
        else
            tcModel.purposeConsents.unset(purposeItem.value.id)
    }

    private fun updateSpecialFeatureConsents(specialFeatureItem: SwitchItemData) {
        if (specialFeatureItem.selectedState == true)
            tcModel.specialFeatureOptions.set(specialFeatureItem.value.id)
        else
            tcModel.specialFeatureOptions.unset(specialFeatureItem.value.id)
    }
}
