/*
 * Holds consent-related configuration settings as constructor properties and derives from them an
 * optional Vendor entry that represents the publisher itself. Every property has a default, so a
 * config can be built with only the fields that are known. Only publisherLogo can be reassigned
 * after construction. publisherVendor is recomputed on each read rather than stored.
 */
package com.inmobi.cmp.core.model.portalconfig

import com.inmobi.cmp.core.model.gvl.Vendor

/**
 * Defaults are empty strings, empty lists or false, except initScreenRejectButtonShowing (true),
 * gvlVersion (2) and totalVendors (null); data class equality and copy cover every property listed
 * here.
 */
data class CoreConfig(
    val inmobiAccountId: String = "",
    val privacyMode: List<String> = emptyList(),
    val uspJurisdiction: List<String> = emptyList(),
    val uspLspact: String = "",
    val hashCode: String = "",
    val publisherCountryCode: String = "",
    val publisherName: String = "",
    val vendorPurposeIds: List<Int> = emptyList(),
    val vendorFeaturesIds: List<Int> = emptyList(),
    val vendorPurposeLegitimateInterestIds: List<Int> = emptyList(),
    val vendorSpecialFeaturesIds: List<Int> = emptyList(),
    val vendorSpecialPurposesIds: List<Int> = emptyList(),
    val googleEnabled: Boolean = false,
    val consentScope: String = "",
    val lang_: String = "",
    val displayUi: String = "",
    val initScreenRejectButtonShowing: Boolean = true,
    var publisherLogo: String = "",
    val publisherPurposeIds: List<Int> = emptyList(),
    val publisherPurposeLegitimateInterestIds: List<Int> = emptyList(),
    val publisherSpecialPurposesIds: List<Int> = emptyList(),
    val publisherFeaturesIds: List<Int> = emptyList(),
    val publisherSpecialFeaturesIds: List<Int> = emptyList(),
    val publisherConsentRestrictionIds: List<Int> = emptyList(),
    val publisherLIRestrictionIds: List<Int> = emptyList(),
    val stacks: List<Int> = emptyList(),
    val vendorListUpdateFreq: Int = 0,
    val thirdPartyStorageType: String = "",
    val suppressCcpaLinks: Boolean = false,
    val uspDeleteDataLink: String = "",
    val uspAccessDataLink: String = "",
    val uspPrivacyPolicyLink: String = "",
    val gvlVersion: Int = 2,
    val totalVendors: Int? = null,
) {
    // The publisher acts as a pseudo-vendor with id -1 when it declares any purposes or features
    val publisherVendor: Vendor?
        get() = if (
            publisherName.isNotEmpty() &&
            (publisherPurposeIds.isNotEmpty() ||
                    publisherPurposeLegitimateInterestIds.isNotEmpty() ||
                    publisherFeaturesIds.isNotEmpty() ||
                    publisherSpecialFeaturesIds.isNotEmpty() ||
                    publisherSpecialPurposesIds.isNotEmpty())
        ) {
            // Each read builds a new Vendor with fresh sets, so changing them does not alter this
            // config's lists; converting to sets drops duplicates, e.g. purpose ids [1, 1, 3]
            // become {1, 3}.
            Vendor(
                id = -1,
                name = publisherName,
                purposes = publisherPurposeIds.toMutableSet(),
                legIntPurposes = publisherPurposeLegitimateInterestIds.toMutableSet(),
                specialPurposes = publisherSpecialPurposesIds.toMutableSet(),
                features = publisherFeaturesIds.toMutableSet(),
                specialFeatures = publisherSpecialFeaturesIds.toMutableSet(),
            )
        } else {
            // Reached when publisherName is empty even if ids are present, or when all five
            // checked lists are empty; the two restriction lists and stacks play no part in this
            // decision.
            null
        }
}
