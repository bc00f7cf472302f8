/*
 * Checks that a TCModel has a ready GVL and sets its consent language from it. When an encoding
 * version below 1 is requested, it trims vendor consent and legitimate-interest entries against
 * the GVL and marks every GVL vendor as disclosed, then records the version. process is the entry
 * point, and the helpers change and return the same model instance.
 */
package com.inmobi.cmp.core.model.encoder

import com.inmobi.cmp.core.model.TCModel
import com.inmobi.cmp.core.model.gvl.ConsentLanguages
import java.util.Locale

class SemanticPreEncoder {

    companion object {

        private val TAG = SemanticPreEncoder::class.java.name

        @Throws(EncodingError::class)
        private fun fail(msg: String): Nothing {
            throw EncodingError(msg)
        }

        /**
         * Drops a vendor's entry when its id, as a string, is not a GVL vendor key, or when the
         * entry is true but the vendor lists no legitimate-interest purposes (or no consent
         * purposes); a false entry for a known vendor stays.
         */
        private fun filterConsents(tcModel: TCModel) {
            tcModel.vendorLegitimateInterests.forEach { vendorId, leg ->
                val vendor = tcModel.gvl?.vendors?.get(vendorId.toString())
                if (vendor == null || (leg && vendor.legIntPurposes.isEmpty())
                ) tcModel.vendorLegitimateInterests.unset(vendorId)
            }
            tcModel.vendorConsents.forEach { vendorId, cons ->
                val vendor = tcModel.gvl?.vendors?.get(vendorId.toString())
                if (vendor == null || (cons && vendor.purposes.isEmpty())
                ) tcModel.vendorConsents.unset(vendorId)
            }
        }

        private fun processor(tcModel: TCModel): TCModel {
            // Purpose 1 loses any legitimate-interest flag on this path, whatever the caller set.
            tcModel.purposeLegitimateInterests.unset(1)
            filterConsents(tcModel)
            // With no GVL vendor map the disclosed set is left as it was.
            tcModel.gvl?.vendors?.let { tcModel.vendorsDisclosed.set(it.keys) }
            return tcModel
        }

        fun process(tcModel: TCModel, options: EncodingOptions?): TCModel {
            if (tcModel.gvl == null) {
                fail("$TAG: Unable to encode TCModel without a GVL")
            }
            if (tcModel.gvl?.isReady == false) {
                fail("$TAG: Unable to encode TCModel tcModel.gvl.readyPromise is not resolved")
            }
            // Example: a GVL language "fr" becomes "FR", and a null language falls back to the
            // English value.
            tcModel.consentLanguage =
                tcModel.gvl?.lang?.toUpperCase(Locale.ROOT) ?: ConsentLanguages.EN.value
            // if no special encoding option was set, return model as is
            options?.version?.let {
                val version = it.toInt()
                // a requested encoding version below 1 needs
                // semantic pre-encoding
                if (version < 1) {
                    processor(tcModel)
                }
                // A version of 1 or more is still stored, but the model is otherwise left
                // unchanged.
                tcModel.version = version
            }
            return tcModel
        }
    }
}
