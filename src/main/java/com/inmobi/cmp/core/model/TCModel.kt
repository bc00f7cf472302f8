package com.inmobi.cmp.core.model

import com.inmobi.cmp.core.error.ErrorLogger
import com.inmobi.cmp.core.error.ErrorLoggerLevel
import com.inmobi.cmp.core.model.gvl.GVL
import com.inmobi.cmp.core.model.gvl.Purpose
import com.inmobi.cmp.core.model.gvl.Vendor
import com.inmobi.cmp.di.ServiceLocator
import com.inmobi.cmp.model.ChoiceError
import java.util.Locale

data class TCModel(var gvl: GVL?) {
    var consentScreen: Int = 0  // An integer corresponding to the screen inside the CMP UI which was used to capture consents. Negative values are rejected.
        set(value) {
            // Zero is accepted; only negatives are logged and the old value kept.
            if (value > -1) {
                field = value
            } else {
                val error = TCModelError("consentScreen", value.toString())
                ErrorLogger.log(
                    ChoiceError.TC_MODEL_PROPERTY_ERROR,
                    TAG,
                    error.message ?: "",
                    ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                    error
                )
            }
        }

    var created: Long =
        0  // Time when the TC string was created.
    var numCustomPurposes: Int = 0  // The number of Custom Purposes included in the TC string.
    var purposeOneTreatment: Boolean =
        false  // Indicates whether the special Purpose 1 treatment applies.
    var updated: Long =
        0  // Time when the TC string was last updated.
    var useNonStandardStacks: Boolean =
        false  // Indicates whether non-standard stacks are used.
    var vendorListVersion: Int =
        0 // Version of the GVL used to create this Consent string. Taken from the GVL when one is set.
        get() {
            // A set GVL always overrides the stored value, so a value written here only shows
            // while gvl is null.
            return gvl?.vendorListVersion ?: field
        }
        set(value) {
            // Unlike cmpId and consentScreen, the value is stored even when negative. The error is
            // logged after the write.
            field = value
            if (value < 0) {
                val error = TCModelError("vendorListVersion", value.toString())
                ErrorLogger.log(
                    ChoiceError.TC_MODEL_PROPERTY_ERROR,
                    TAG,
                    error.message ?: "",
                    ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                    error
                )
            }
        }
    var isServiceSpecific: Boolean =
        true // Indicates whether the TC string is service-specific.
    var supportOOB: Boolean =
        true  // Indicates whether out-of-band vendor exchanges are supported.
    var
            publisherCountryCode: String =
        "AA"  // The two-letter ISO 3166-1 country code of the publisher. Only known ISO country codes are accepted.
        set(value) {
            // Uppercasing uses the default locale, so in some locales the uppercased text may
            // differ from the ISO code list. Invalid codes leave the previous value in place, so
            // "de" becomes "DE" and "XX" keeps "AA".
            if (value.uppercase(Locale.getDefault()) in Locale.getISOCountries()) {
                field = value.uppercase(Locale.getDefault())
            } else {
                val error =
                    TCModelError("publisherCountryCode", value)
                ErrorLogger.log(
                    ChoiceError.TC_MODEL_PROPERTY_ERROR,
                    TAG,
                    error.message ?: "",
                    ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                    error
                )
            }
        }
    var version: Int =
        2  // Version of the Consent Framework used to define the information in this string.
    var policyVersion: Int =
        2 // Version of the TCF policy. Taken from the GVL when one is set.
        get() {
            // While gvl is non-null, the GVL's tcfPolicyVersion is returned regardless of any
            // assignment.
            return gvl?.tcfPolicyVersion ?: field
        }
        set(value) {
            field = value
            if (value < 0) {
                val error = TCModelError("policyVersion", value.toString())
                ErrorLogger.log(
                    ChoiceError.TC_MODEL_PROPERTY_ERROR,
                    TAG,
                    error.message ?: "",
                    ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                    error
                )
            }
        }
    var
            consentLanguage: String =
        "EN"  // The two-letter ISO 639-1 language code for language in which the disclosed text was captured.
    var cmpId: Int = 10 // A unique Consent Management Platform identifier for the CMP to use.
        set(value) {
            // Negative IDs are logged and the previous value stays, so a rejected assignment never
            // throws.
            if (value > -1) {
                field = value
            } else {
                val error = TCModelError("cmpId", value.toString())
                ErrorLogger.log(
                    ChoiceError.TC_MODEL_PROPERTY_ERROR,
                    TAG,
                    error.message ?: "",
                    ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                    error
                )
            }
        }
    var cmpVersion: Int = 2021
        set(value) {
            // Same rule as cmpId: zero and above are stored, negatives are only logged.
            if (value > -1) {
                field = value
            } else {
                val error = TCModelError("cmpVersion", value.toString())
                ErrorLogger.log(
                    ChoiceError.TC_MODEL_PROPERTY_ERROR,
                    TAG,
                    error.message ?: "",
                    ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
                    error
                )
            }
        }
    var specialFeatureOptions: Vector =
        Vector() // Opt-ins for the special features defined in the GVL.
    var purposeConsents: Vector =
        Vector() // Consents for the purposes defined in the GVL.
    var purposeLegitimateInterests: Vector =
        Vector() // Legitimate interests for the purposes defined in the GVL.
    var publisherVendorConsent: Vector =
        Vector() // Custom and standard purpose consents of the publisher for non-IAB vendors.
    var publisherVendorLIConsent: Vector =
        Vector() // Custom and standard purpose legitimate interests of the publisher for non-IAB vendors.
    var publisherConsents: Vector =
        Vector() // Standard purpose consents of the publisher.
    var publisherLegitimateInterests: Vector =
        Vector() // Standard purpose legitimate interests of the publisher.
    var publisherCustomConsents: Vector =
        Vector() // Custom purpose consents of the publisher.
    var publisherCustomLegitimateInterests: Vector =
        Vector() // Custom purpose legitimate interests of the publisher.
    var customPurposes: Set<Purpose> = mutableSetOf() // Custom purposes
    var vendorConsents: Vector =
        Vector() // Consents for vendors registered in the GVL, keyed by vendor ID.
    var nonIabVendorConsents: Vector =
        Vector() // Consents for vendors not registered with the IAB, keyed by vendor ID.
    var googleVendorConsents: Vector = Vector() // Google vendor consents
    var vendorLegitimateInterests: Vector =
        Vector() // Legitimate interests for vendors registered in the GVL, keyed by vendor ID.
    var nonIabVendorLegitimateInterests: Vector =
        Vector() // Legitimate interests for vendors not registered with the IAB, keyed by vendor ID.
    var vendorsDisclosed: Vector =
        Vector() // Vendor IDs of vendors disclosed by the CMP.
    var vendorsAllowed: Vector =
        Vector() // Vendor IDs of vendors allowed by the publisher.
    /**
     * Built with the gvl at construction time. Later changes to gvl must go through updateGvl to
     * reach this vector.
     */
    var publisherRestrictions: PurposeRestrictionVector =
        PurposeRestrictionVector(gvl)  // Publisher restrictions per purpose and vendor

    /**
     * Reads the portal config on every call, so the result follows config changes. A vendor with
     * no legIntPurposes always returns false.
     */
    fun hasAtLeastOneLegitimateInterest(vendor: Vendor): Boolean {
        val vendorPurposeLegitimateInterestIds =
            ServiceLocator.getPortalConfig().coreConfig.vendorPurposeLegitimateInterestIds
        val legIntPurposes = vendor.legIntPurposes
        return legIntPurposes.any { vendorPurposeLegitimateInterestIds.contains(it) }
    }

    /**
     * False when the vendor lists no purposes or none of them are among the configured
     * vendorPurposeIds.
     */
    fun hasAtLeastOnePurpose(vendor: Vendor): Boolean {
        val vendorPurposeIds = ServiceLocator.getPortalConfig().coreConfig.vendorPurposeIds
        val purposes = vendor.purposes
        return purposes.any { vendorPurposeIds.contains(it) }
    }

    fun hasAtLeastOneSpecialPurpose(vendor: Vendor): Boolean {
        val vendorSpecialPurposesIds =
            ServiceLocator.getPortalConfig().coreConfig.vendorSpecialPurposesIds
        val specialPurposes = vendor.specialPurposes
        return specialPurposes.any { vendorSpecialPurposesIds.contains(it) }
    }

    /**
     * Google vendor consents use setAllOwnedItems, while IAB vendor consents are filtered by the
     * GVL and portal config. Vendors listed only in vendorsAllowed or vendorsDisclosed are not
     * touched.
     */
    fun setAll() {
        setAllGoogleVendorConsents()
        setAllVendorConsents()
        setAllPurposeConsents()
        setAllPurposeLegitimateInterests()
        setAllSpecialFeatureOptions()
        setAllVendorLegitimateInterests()
        setAllNonIabVendorConsents()
        setAllNonIabVendorLegitimateInterests()
    }

    fun setAllGoogleVendorConsents() {
        googleVendorConsents.setAllOwnedItems()
    }

    fun setAllNonIabVendorConsents() {
        nonIabVendorConsents.setAllOwnedItems()
    }

    fun setAllNonIabVendorLegitimateInterests() {
        nonIabVendorLegitimateInterests.setAllOwnedItems()
    }

    fun setAllPurposeConsents() {
        purposeConsents.setAllOwnedItems()
    }

    fun setAllPurposeLegitimateInterests() {
        purposeLegitimateInterests.setAllOwnedItems()
    }

    fun setAllSpecialFeatureOptions() {
        specialFeatureOptions.setAllOwnedItems()
    }

    /**
     * Only vendors present in both vendorConsents and the GVL, with at least one purpose listed in
     * the portal config, are set. Vendors without such a purpose keep their current value.
     */
    fun setAllVendorConsents() {
        vendorConsents.forEach { i, _ ->
            gvl?.vendors?.get(i.toString())?.let { vendor ->
                if (hasAtLeastOnePurpose(vendor)) {
                    vendorConsents.set(i)
                }
            }
        }
    }

    fun setAllVendorLegitimateInterests() {
        vendorLegitimateInterests.forEach { i, _ ->
            gvl?.vendors?.get(i.toString())?.let { vendor ->
                if (hasAtLeastOneLegitimateInterest(vendor)) {
                    vendorLegitimateInterests.set(i)
                }
            }
        }
    }

    /**
     * Iterates the existing entries of vendorLegitimateInterests, so a vendor ID never present in
     * that vector is never set. IDs missing from the GVL, or any call while gvl is null, change
     * nothing.
     */
    fun setAllVendorSpecialPurposesOnly() {
        vendorLegitimateInterests.forEach { i, _ ->
            gvl?.vendors?.get(i.toString())?.let { vendor ->
                if (!hasAtLeastOnePurpose(vendor)
                    && !hasAtLeastOneLegitimateInterest(vendor)
                    && hasAtLeastOneSpecialPurpose(vendor)
                ) {
                    vendorLegitimateInterests.set(i)
                }
            }
        }
    }

    /**
     * Returns null and does nothing when gvl is null. Otherwise every vendor key in the GVL is
     * marked allowed.
     */
    fun setAllVendorsAllowed() = gvl?.run { vendorsAllowed.set(vendors.keys) }

    fun setAllVendorsDisclosed() = gvl?.run { vendorsDisclosed.set(vendors.keys) }

    companion object {
        val TAG: String = TCModel::class.java.name
    }

    /**
     * Rejects consents while keeping legitimate interests. Non-IAB vendor legitimate interests are
     * not touched here.
     */
    fun unsetAll() {
        unsetAllVendorConsents()
        // Runs after unsetAllVendorConsents so that rejecting consents leaves vendor legitimate
        // interests switched on for vendors whose legIntPurposes match a configured ID.
        setAllVendorLegitimateInterests()           // Keeps legitimate interest for vendors with a configured legitimate interest purpose
        unsetAllGoogleVendorConsents()
        unsetAllNonIabVendorConsents()
        unsetAllSpecialFeatureOptions()
        unsetAllPurposeConsents()
        setAllPurposeLegitimateInterests()          // Keeps legitimate interest for all purposes
        // Must come after setAllVendorLegitimateInterests: it sets legitimate interest for the
        // vendors that step skips, those with no configured purpose or legitimate interest purpose
        // but at least one configured special purpose.
        setAllVendorSpecialPurposesOnly()           // Sets legitimate interest for vendors with only special purposes
    }

    /**
     * Clears every key the vector holds, not only the owned items the other unset methods use.
     */
    fun unsetAllGoogleVendorConsents() {
        googleVendorConsents.unset(googleVendorConsents.keys)
    }

    fun unsetAllNonIabVendorConsents() {
        nonIabVendorConsents.unsetAllOwnedItems()
    }

    fun unsetAllNonIabVendorLegitimateInterests() {
        nonIabVendorLegitimateInterests.unsetAllOwnedItems()
    }


    fun unsetAllPurposeConsents() {
        purposeConsents.unsetAllOwnedItems()
    }

    fun unsetAllPurposeLegitimateInterests() {
        purposeLegitimateInterests.unsetAllOwnedItems()
    }

    fun unsetAllSpecialFeatureOptions() {
        specialFeatureOptions.unsetAllOwnedItems()
    }

    /**
     * Mirrors setAllVendorConsents: vendors without a configured purpose keep whatever consent
     * value they had.
     */
    fun unsetAllVendorConsents() {
        vendorConsents.forEach { i, _ ->
            gvl?.vendors?.get(i.toString())?.let { vendor ->
                if (hasAtLeastOnePurpose(vendor)) {
                    vendorConsents.unset(i)
                }
            }
        }
    }

    /**
     * Only vendors whose legIntPurposes intersect the configured IDs are cleared.
     * Special-purpose-only vendors are left as they were.
     */
    fun unsetAllVendorLegitimateInterests() {
        vendorLegitimateInterests.forEach { i, _ ->
            gvl?.vendors?.get(i.toString())?.let { vendor ->
                if (hasAtLeastOneLegitimateInterest(vendor)) {
                    vendorLegitimateInterests.unset(i)
                }
            }
        }
    }

    fun unsetAllVendorsAllowed() {
        vendorsAllowed.unsetAllOwnedItems()
    }

    fun unsetAllVendorsDisclosed() {
        vendorsDisclosed.unsetAllOwnedItems()
    }

    /**
     * Both references must be updated together, or publisherRestrictions keeps checking against
     * the old vendor list.
     */
    fun updateGvl(gvl: GVL?) {
        this.gvl = gvl
        this.publisherRestrictions.gvl = gvl
    }
}
