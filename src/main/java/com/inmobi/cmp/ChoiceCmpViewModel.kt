/*
 * Coordinates a consent-management flow around one shared TCModel, PortalConfig and SharedStorage.
 * Suspend loaders fetch remote data on the IO dispatcher, and callers hand the results back
 * through the update methods, which filter and reshape that data in place. The consent vectors get
 * defaults first and are then overwritten from the stored consent strings, after which the CMP
 * metadata is written back to storage. The expected order is: update the portal config, GVL, geo
 * IP and CMP list; then seed consents; then write preferences. shouldShowCmp reads the stored
 * hashes, versions and strings to decide whether the UI must be shown again.
 */
package com.inmobi.cmp

import com.inmobi.cmp.core.error.ErrorLogger
import com.inmobi.cmp.core.model.ACString
import com.inmobi.cmp.core.model.GoogleVendorList
import com.inmobi.cmp.core.model.IabApprovedCmpList
import com.inmobi.cmp.core.model.TCModel
import com.inmobi.cmp.core.model.TCString
import com.inmobi.cmp.core.model.encoder.BinaryStringEncoder
import com.inmobi.cmp.core.model.geo.EUCountries
import com.inmobi.cmp.core.model.geo.GeoIP
import com.inmobi.cmp.core.model.gvl.GVL
import com.inmobi.cmp.core.model.gvl.Vendor
import com.inmobi.cmp.core.model.portalconfig.DisplayUI
import com.inmobi.cmp.core.model.portalconfig.PortalConfig
import com.inmobi.cmp.core.model.portalconfig.PrivacyAcceptance
import com.inmobi.cmp.core.model.portalconfig.PrivacyMode
import com.inmobi.cmp.core.util.DateUtil
import com.inmobi.cmp.core.util.getMd5
import com.inmobi.cmp.data.model.ChoiceStyleSheet
import com.inmobi.cmp.data.model.TranslationsText
import com.inmobi.cmp.data.repository.ChoiceStyleSheetRepository
import com.inmobi.cmp.data.repository.CmpRepository
import com.inmobi.cmp.data.repository.GeoIPRepository
import com.inmobi.cmp.data.repository.GoogleVendorsRepository
import com.inmobi.cmp.data.repository.GvlRepository
import com.inmobi.cmp.data.repository.PortalConfigRepository
import com.inmobi.cmp.data.repository.TranslationsTextRepository
import com.inmobi.cmp.data.storage.SharedStorage
import com.inmobi.cmp.data.storage.SharedStorageKeys
import com.inmobi.cmp.model.ChoiceConfig
import com.inmobi.cmp.model.ChoiceError
import com.inmobi.cmp.model.NonIABData
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * tcModel and portalConfig are changed in place rather than replaced, so any other holder of these
 * references sees every update made here.
 */
class ChoiceCmpViewModel(
    private var storage: SharedStorage,
    val tcModel: TCModel,
    val portalConfig: PortalConfig,
    private val gvlRepository: GvlRepository,
    private val cmpRepository: CmpRepository,
    private val portalConfigRepository: PortalConfigRepository,
    private var translationsTextRepository: TranslationsTextRepository,
    private val geoIPRepository: GeoIPRepository,
    private val googleVendorsRepository: GoogleVendorsRepository,
    private val choiceStyleSheetRepository: ChoiceStyleSheetRepository
) {

    /**
     * Starts empty, so isCmpApproved returns false and shouldShowCmp returns true until
     * updateCmpList supplies the fetched list.
     */
    private var iabApprovedCmpList: IabApprovedCmpList = IabApprovedCmpList()
    var googleVendorList = GoogleVendorList()
    var geoIP: GeoIP? = null
    var isStarted = false
    /**
     * Overwritten in init with the policy version stored by an earlier run; hasTcfChanged compares
     * it with the current one.
     */
    var lastPolicyVersion = -1

    init {
        lastPolicyVersion = storage.getIntPreference(SharedStorageKeys.POLICY_VERSION)
    }

    /**
     * Only the first element is checked for the 1 and -1 markers; any other list keeps only the
     * providers it names, e.g. [12, 89] leaves providers 12 and 89.
     */
    private fun applyGoogleVendorWhitelistFilter() {
        val whitelistedIds = portalConfig.premiumProperties.googleWhitelist
        // A leading 1 keeps every Google vendor, a leading -1 drops them all
        if (whitelistedIds.isEmpty() || whitelistedIds.first() == 1) {
            return
        }
        if (whitelistedIds.isNotEmpty() && whitelistedIds.first() == -1) {
            googleVendorList.googleVendorsInfoList.clear()
        } else {
            googleVendorList.googleVendorsInfoList =
                googleVendorList.googleVendorsInfoList.filter { whitelistedIds.contains(it.value.provider_id) }
                    .toMutableMap()
        }
    }

    /**
     * Rewrites each GVL vendor's purpose sets in place, and only for its flexible purposes. The
     * legitimate-interest check runs second, so a purpose listed in both restriction lists ends up
     * in legIntPurposes. For example, flexible purpose 2 in both lists is removed from purposes.
     */
    private fun applyPublisherRestrictions() {
        tcModel.gvl?.vendors?.forEach {
            it.value.flexiblePurposes.forEach { flexiblePurpose ->
                val flexiblePurposeInt = flexiblePurpose.toInt()
                if (portalConfig.coreConfig.publisherConsentRestrictionIds.contains(
                        flexiblePurposeInt
                    )
                ) {
                    it.value.purposes.add(flexiblePurposeInt)
                    it.value.legIntPurposes.remove(flexiblePurposeInt)
                }
                if (portalConfig.coreConfig.publisherLIRestrictionIds.contains(
                        flexiblePurposeInt
                    )
                ) {
                    it.value.purposes.remove(flexiblePurposeInt)
                    it.value.legIntPurposes.add(flexiblePurposeInt)
                }
            }
        }
    }

    /**
     * A non-empty blacklist takes precedence, and the whitelist is then ignored entirely; an empty
     * blacklist defers to the whitelist filter.
     */
    private fun applyVendorBlacklistFilter() {
        val blacklistedIds = portalConfig.premiumProperties.vendorBlacklist
        if (blacklistedIds.isNotEmpty()) {
            tcModel.gvl?.let { gvl ->
                gvl.vendors = gvl.vendors.filter { it.value.id !in blacklistedIds }.toMutableMap()
            }
        } else {
            applyVendorWhitelistFilter()
        }
    }

    /**
     * An empty whitelist leaves the GVL vendors untouched rather than removing them all.
     */
    private fun applyVendorWhitelistFilter() {
        val whitelistedIds = portalConfig.premiumProperties.vendorWhitelist
        if (whitelistedIds.isNotEmpty()) {
            tcModel.gvl?.let { gvl ->
                gvl.vendors = gvl.vendors.filter { it.value.id in whitelistedIds }.toMutableMap()
            }
        }
    }

    /**
     * String concatenation of the non-IAB hash with each config value's string form, then MD5. A
     * change to any of these fields yields a new hash, which makes isOptionHashUpdated false.
     */
    private fun generatePortalConfigHash(): String {
        return (portalConfig.nonIabVendorsInfo.nonIabVendorsHash +
                portalConfig.coreConfig.stacks +
                portalConfig.coreConfig.publisherFeaturesIds +
                portalConfig.coreConfig.publisherSpecialFeaturesIds +
                portalConfig.coreConfig.publisherSpecialPurposesIds +
                portalConfig.coreConfig.publisherPurposeIds +
                portalConfig.coreConfig.publisherPurposeLegitimateInterestIds).getMd5()
    }


    /**
     * Decodes the stored additional-consent string again on every call; updateGoogleVendorList
     * calls it once per Google provider.
     */
    private fun getGoogleConsentsPref() =
        ACString.decode(storage.getStringPreference(SharedStorageKeys.ADDTL_CONSENT))

    /**
     * A null vendorIds returns every non-IAB consent entry, while an empty set returns an empty
     * map. gdprApplies comes from the stored flag, not from gdprApplies().
     */
    fun getNonIABData(vendorIds: Set<Int>? = null): NonIABData {
        val gdprApplies = storage.getIntPreference(SharedStorageKeys.GDPR_APPLIES) == 1
        val nonIabConsentEncoded =
            storage.getStringPreference(SharedStorageKeys.NON_IAB_CONSENT_ENCODED)
        var nonIabVendorConsentsMap = tcModel.nonIabVendorConsents.map
        if (vendorIds != null) {
            nonIabVendorConsentsMap = nonIabVendorConsentsMap.filterKeys { it in vendorIds }
        }
        return NonIABData(
            gdprApplies,
            false,
            false,
            nonIabConsentEncoded,
            nonIabVendorConsentsMap
        )
    }

    /**
     * True when any given purpose is enabled in the portal's vendorPurposeIds. For example, {1, 3}
     * against {3, 4} gives true, and an empty set always gives false.
     */
    private fun hasVendorPurposes(vendorPurposes: Set<Int>): Boolean {
        val vendorPurposeIds = portalConfig.coreConfig.vendorPurposeIds
        return if (vendorPurposes.isNotEmpty()) {
            vendorPurposes.any { vendorPurposeIds.contains(it) }
        } else {
            false
        }
    }

    private fun isCmpApproved(): Boolean {
        // The CMP list is keyed by the id in string form, so cmpId 10 is looked up as "10".
        return iabApprovedCmpList.cmpInfoMap.containsKey(tcModel.cmpId.toString())
    }

    /**
     * Treated as current if fewer days than vendorListUpdateFreq have passed since the last
     * recorded update, or if the vendor list version has not risen above the stored one. For
     * example, with a frequency of 7 and an update 3 days ago, this is true whatever the version.
     */
    private fun isGvlUpdated(): Boolean {
        return (DateUtil.getDaysDifference(
            storage.getLongPreference(SharedStorageKeys.VENDOR_LIST_LAST_UPDATED),
            System.currentTimeMillis()
        ) < portalConfig.coreConfig.vendorListUpdateFreq)
                || getVendorListVersion() <=
                storage.getIntPreference(SharedStorageKeys.VENDOR_LIST_VERSION)
    }

    /**
     * Rebuilds the same concatenation that setOptionHashPreference stores under OPTION_HASH, so
     * any portal config change since the last write makes this false.
     */
    private fun isOptionHashUpdated(): Boolean {
        return (storage.getStringPreference(SharedStorageKeys.NON_IAB_VENDOR_CONSENT_HASH) +
                generatePortalConfigHash()) == storage.getStringPreference(SharedStorageKeys.OPTION_HASH)
    }

    /**
     * A vendor whose only declared purposes are special purposes is treated as relying on
     * legitimate interest.
     */
    private fun isSpecialPurposesLegInt(vendor: Vendor): Boolean {
        return vendor.purposes.isEmpty() && vendor.legIntPurposes.isEmpty() && vendor.specialPurposes.isNotEmpty()
    }

    /**
     * Only adds consents for the decoded ids and never unsets any; an empty stored string leaves
     * the vector as the defaults set it.
     */
    private fun loadACStringConsents() {
        storage.getStringPreference(SharedStorageKeys.ADDTL_CONSENT).takeIf { it.isNotEmpty() }
            ?.let { acStringPref ->
                ACString.decode(acStringPref).forEach {
                    tcModel.googleVendorConsents.set(it)
                }
            }
    }

    /**
     * Both vectors are applied only when stored non-IAB consents exist; the legitimate-interest
     * vector then replaces the owned entries, so only the stored ones stay on.
     */
    private fun loadNonIabConsents() {
        if (storage.getStringPreference(SharedStorageKeys.NON_IAB_VENDOR_CONSENTS).isNotEmpty()) {
            tcModel.nonIabVendorConsents.setOwnedItems(
                BinaryStringEncoder.getVector(
                    storage.getStringPreference(SharedStorageKeys.NON_IAB_VENDOR_CONSENTS)
                )
            )
            tcModel.nonIabVendorLegitimateInterests.let {
                it.unsetAllOwnedItems()
                it.setOwnedItems(
                    BinaryStringEncoder.getVector(
                        storage.getStringPreference(SharedStorageKeys.NON_IAB_VENDOR_LEG_INTERESTS)
                    )
                )
            }
        }
    }

    /**
     * Purpose consents and special feature options are merged over the defaults. The
     * legitimate-interest and vendor vectors are cleared first, so the stored string fully
     * replaces the defaults set for them. An empty stored string changes nothing.
     */
    private fun loadTCStringConsents() {
        storage.getStringPreference(SharedStorageKeys.TC_STRING).takeIf { it.isNotEmpty() }
            ?.let { tcStringPref ->
                TCString.decode(tcStringPref).let { tcStringDecoded ->
                    tcModel.purposeConsents.set(tcStringDecoded.purposeConsents)
                    tcModel.purposeLegitimateInterests.let {
                        it.unsetAllOwnedItems()
                        it.set(tcStringDecoded.purposeLegitimateInterests)
                    }
                    tcModel.specialFeatureOptions.set(tcStringDecoded.specialFeatureOptions)
                    tcModel.vendorConsents.let {
                        it.unsetAllOwnedItems()
                        it.setOwnedItems(tcStringDecoded.vendorConsents)
                    }
                    tcModel.vendorLegitimateInterests.let {
                        it.unsetAllOwnedItems()
                        it.setOwnedItems(tcStringDecoded.vendorLegitimateInterests)
                    }
                }

            }
    }

    /**
     * Turns legitimate interest on for every GVL vendor that declares legitimate-interest purposes
     * or only special purposes, skipping ids already set.
     */
    private fun setDefaultLegIntConsents() {
        tcModel.gvl?.vendors?.filter {
            ((it.value.legIntPurposes.isNotEmpty() || isSpecialPurposesLegInt(
                it.value
            )) && !tcModel.vendorLegitimateInterests.contains(it.value.id))
        }?.forEach {
            tcModel.vendorLegitimateInterests.set(it.value.id)
        }
    }

    /**
     * Non-IAB consent is unset only for vendors that have at least one portal-enabled purpose;
     * legitimate interest is set for any vendor declaring legitimate-interest purposes.
     */
    private fun setDefaultNonIabConsents() {
        portalConfig.nonIabVendorsInfo.nonIabVendorList.forEach {
            if (hasVendorPurposes(it.nonIabPurposeConsentIds.toSet())) {
                tcModel.nonIabVendorConsents.unset(it.vendorId)
            }
            if (it.nonIabPurposeLegitimateInterestIds.isNotEmpty()) {
                tcModel.nonIabVendorLegitimateInterests.set(it.vendorId)
            }
        }
    }

    /**
     * Vendors with a deletedDate are skipped. For the others, existing consents stay untouched,
     * and every id not yet consented gets an explicit unset call.
     */
    private fun setDefaultPartnersConsents() {
        tcModel.gvl
            ?.vendors
            ?.filterValues { it.deletedDate == null }
            ?.forEach {
                if (!tcModel.vendorConsents.contains(it.value.id)) {
                    tcModel.vendorConsents.unset(it.value.id)
                }
            }
    }

    /**
     * Considers only purposes that some IAB or non-IAB vendor uses, that exist in the GVL and that
     * the portal enables. For example, vendor purposes {1, 2, 7} with portal ids {1, 7, 10} leave
     * purposes 1 and 7 to be unset if not consented.
     */
    private fun setDefaultPurposesConsents() {
        val iabPurposeIds = mutableSetOf<Int>()
        tcModel.gvl?.vendors?.forEach {
            iabPurposeIds.addAll(it.value.purposes)
        }
        portalConfig.nonIabVendorsInfo.nonIabVendorList.forEach {
            iabPurposeIds.addAll(it.nonIabPurposeConsentIds)
        }
        tcModel.gvl?.purposes
            ?.filterValues { iabPurposeIds.contains(it.id) }
            ?.filterValues {
                portalConfig.coreConfig.vendorPurposeIds.contains(it.id)
            }?.forEach {
                if (!tcModel.purposeConsents.contains(it.value.id)) {
                    tcModel.purposeConsents.unset(it.value.id)
                }
            }
    }

    /**
     * Legitimate interest defaults to on for each GVL purpose that the portal lists for legitimate
     * interest.
     */
    private fun setDefaultPurposesLegitimateInterest() {
        tcModel.gvl
            ?.purposes
            ?.filterValues {
                portalConfig.coreConfig.vendorPurposeLegitimateInterestIds.contains(it.id)
            }
            ?.forEach {
                if (!tcModel.purposeLegitimateInterests.contains(it.value.id)) {
                    tcModel.purposeLegitimateInterests.set(it.value.id)
                }
            }
    }

    /**
     * Only special features that some vendor declares and that the portal enables are considered;
     * those not opted in get an explicit unset.
     */
    private fun setDefaultSpecialFeaturesConsents() {
        val specialFeaturesIds = mutableSetOf<Int>()
        tcModel.gvl?.vendors?.forEach {
            specialFeaturesIds.addAll(it.value.specialFeatures)
        }
        tcModel.gvl?.specialFeatures
            ?.filterValues {
                specialFeaturesIds.contains(it.id)
            }
            ?.filterValues {
                portalConfig.coreConfig.vendorSpecialFeaturesIds.contains(it.id)
            }?.forEach {
                if (!tcModel.specialFeatureOptions.contains(it.value.id)) {
                    tcModel.specialFeatureOptions.unset(it.value.id)
                }
            }
    }

    /**
     * Writes the version and timestamp only when isGvlUpdated returns false, so the timestamp
     * restarts the update-frequency window.
     */
    private fun setGvlVersionPreference() {
        if (!isGvlUpdated()) {
            storage.setIntPreference(SharedStorageKeys.VENDOR_LIST_VERSION, getVendorListVersion())
            storage.setLongPreference(
                SharedStorageKeys.VENDOR_LIST_LAST_UPDATED,
                System.currentTimeMillis()
            )
        }
    }

    /**
     * Writes only when the stored option hash no longer matches. Afterwards, OPTION_HASH equals
     * the value that isOptionHashUpdated rebuilds, so the check passes until the config changes
     * again.
     */
    private fun setOptionHashPreference() {
        if (!isOptionHashUpdated()) {
            // The non-IAB consent hash is created only the first time; a stored value is kept and
            // reused in the new option hash.
            if (storage.getStringPreference(SharedStorageKeys.NON_IAB_VENDOR_CONSENT_HASH) == "") {
                storage.setStringPreference(
                    SharedStorageKeys.NON_IAB_VENDOR_CONSENT_HASH,
                    tcModel.nonIabVendorConsents.toString().getMd5()
                )
            }
            storage.setStringPreference(
                SharedStorageKeys.PORTAL_CONFIG_HASH,
                generatePortalConfigHash()
            )
            storage.setStringPreference(
                SharedStorageKeys.OPTION_HASH,
                (storage.getStringPreference(SharedStorageKeys.NON_IAB_VENDOR_CONSENT_HASH) +
                        generatePortalConfigHash())
            )
            storage.setStringPreference(
                SharedStorageKeys.PORTAL_NON_HASH,
                (portalConfig.coreConfig.publisherFeaturesIds.toString())
            )
        }
    }

    private fun setPublisherCountryCode() {
        tcModel.setPublisherCountryCode(portalConfig.coreConfig.publisherCountryCode)
    }

    /**
     * ALWAYS shows the UI everywhere, and IN_EU requires the geo IP country to be an EU country.
     * Any other displayUi value gives false, so updateGeoIp must run before this for IN_EU to
     * work.
     */
    fun gdprApplies(): Boolean {
        val displayUI = portalConfig.coreConfig.displayUi
        return (displayUI == DisplayUI.ALWAYS.value) ||
                (displayUI == DisplayUI.IN_EU.value && EUCountries.isEUCountry(geoIP?.country))
    }

    fun getChoiceConfig(): ChoiceConfig =
        ChoiceConfig(storage.getStringPreference(SharedStorageKeys.PORTAL_CONFIG))

    /**
     * Each suspend loader runs its repository call on the IO dispatcher and returns the result
     * without storing it; callers pass it on, e.g. this list to updateCmpList.
     */
    suspend fun getCmpList(): IabApprovedCmpList {
        return withContext(Dispatchers.IO) { cmpRepository.getCmpList() }
    }

    suspend fun getGvl(): GVL {
        return withContext(Dispatchers.IO) { gvlRepository.getGvl(portalConfig.coreConfig.gvlVersion) }
    }

    suspend fun getPortalConfig(): PortalConfig {
        return withContext(Dispatchers.IO) { portalConfigRepository.getPortalConfig() }
    }

    /**
     * Prefers the loaded GVL and falls back to the stored value before updateTcModel has run.
     */
    fun getTcfPolicyVersion(): Int {
        return tcModel.gvl?.tcfPolicyVersion
            ?: storage.getIntPreference(SharedStorageKeys.TCF_POLICY_VERSION)
    }

    fun getVendorListVersion(): Int {
        return tcModel.gvl?.vendorListVersion
            ?: storage.getIntPreference(SharedStorageKeys.VENDOR_LIST_VERSION)
    }

    /**
     * lastPolicyVersion is read once at construction, and setCmpInfoPreferences does not refresh
     * it, so this keeps comparing against the value from the start of this instance.
     */
    fun hasTcfChanged(): Boolean = lastPolicyVersion != getTcfPolicyVersion()

    suspend fun loadChoiceStyleSheet(): ChoiceStyleSheet =
        withContext(Dispatchers.IO) {
            choiceStyleSheetRepository.getStyleSheet()
        }

    suspend fun loadGeoIP(): GeoIP? {
        return withContext(Dispatchers.IO) { geoIPRepository.getGeoIP() }
    }

    suspend fun loadGooglePartners(): GoogleVendorList {
        // When Google is disabled, an empty list is returned and no request is made.
        return if (portalConfig.coreConfig.googleEnabled) {
            withContext(Dispatchers.IO) { googleVendorsRepository.getGoogleVendorList() }
        } else {
            GoogleVendorList()
        }
    }

    suspend fun loadTranslationsText(): TranslationsText {
        return withContext(Dispatchers.IO) {
            translationsTextRepository.getTextTranslations()
        }
    }

    /**
     * The GVL and option-hash steps run first because each compares stored values before
     * overwriting them. The GDPR flag depends on geoIP already being set.
     */
    fun setCmpInfoPreferences() {
        setGvlVersionPreference()
        setOptionHashPreference()
        storage.setIntPreference(SharedStorageKeys.CMP_SDK_ID, tcModel.cmpId)
        storage.setIntPreference(SharedStorageKeys.CMP_SDK_VERSION, tcModel.cmpVersion)
        storage.setIntPreference(SharedStorageKeys.POLICY_VERSION, tcModel.policyVersion)
        storage.setIntPreference(
            SharedStorageKeys.GDPR_APPLIES, if (gdprApplies()) 1 else 0
        )
        storage.setStringPreference(
            SharedStorageKeys.PUBLISHER_CC,
            portalConfig.coreConfig.publisherCountryCode
        )
        storage.setIntPreference(
            SharedStorageKeys.PURPOSE_ONE_TREATMENT,
            if (tcModel.purposeOneTreatment) 1 else 0
        )
        storage.setIntPreference(
            SharedStorageKeys.USE_NON_STANDARD_STACKS,
            if (tcModel.useNonStandardStacks) 1 else 0
        )
    }

    /**
     * Acts only when no privacy string is stored yet and the portal's privacy mode includes USP.
     */
    fun setDefaultCCPAPreference() {
        with(portalConfig.coreConfig) {
            if (storage.getStringPreference(SharedStorageKeys.PRIVACY_STRING)
                    .isEmpty() && privacyMode.contains(PrivacyMode.USP.value)
            ) {
                // The first two characters of country and region are upper-cased and matched
                // against the jurisdiction list, e.g. region "ca" matches "CA". A null geoIP
                // yields null, so nothing is written.
                val inJurisdiction = try {
                    geoIP?.let { geoIp ->
                        uspJurisdiction.contains(
                            geoIp.country.substring(0, 2).uppercase(
                                Locale.ROOT
                            )
                        ) ||
                                uspJurisdiction.contains(
                                    geoIp.region.substring(0, 2).uppercase(
                                        Locale.ROOT
                                    )
                                )
                    }
                } catch (e: StringIndexOutOfBoundsException) {
                    // A country or region shorter than two characters ends the method without
                    // writing any preference.
                    ErrorLogger.log(ChoiceError.GEO_IP_UNEXPECTED_ERROR)
                    return
                }
                if (inJurisdiction == true) {
                    storage.setUSPrivacyPreference(
                        optOutSale = PrivacyAcceptance.NO,
                        lspact = PrivacyAcceptance.fromValue(uspLspact)
                    )
                }
            }
        }
    }

    /**
     * Defaults are applied before the stored strings so that saved choices overwrite them;
     * reversing the order would replace saved choices with defaults. The GVL-based defaults do
     * nothing until updateTcModel has set a GVL.
     */
    fun setDefaultConsentValues() {
        setDefaultLegIntConsents()
        setDefaultPartnersConsents()
        setDefaultPurposesConsents()
        setDefaultPurposesLegitimateInterest()
        setDefaultSpecialFeaturesConsents()
        setDefaultNonIabConsents()
        loadTCStringConsents()
        loadACStringConsents()
        loadNonIabConsents()
    }

    /**
     * Requires stored translations, a stored portal config and GDPR applicability. It then shows
     * the UI if any of these holds: the CMP is unapproved, the GVL is stale, the option hash is
     * stale, the policy has changed, or no TC string exists. A first run with no TC string
     * therefore shows the UI.
     */
    fun shouldShowCmp(): Boolean {
        return (storage.getStringPreference(SharedStorageKeys.TRANSLATIONS_TEXT).isNotEmpty()
                && storage.getStringPreference(SharedStorageKeys.PORTAL_CONFIG).isNotEmpty()
                && gdprApplies() &&
                (!isCmpApproved() || !isGvlUpdated() || !isOptionHashUpdated() || hasTcfChanged()
                        || storage.getStringPreference(SharedStorageKeys.TC_STRING).isEmpty()))
    }

    fun updateCmpList(cmpIab: IabApprovedCmpList) {
        iabApprovedCmpList = cmpIab
    }

    fun updateGeoIp(geoIP: GeoIP?) {
        this.geoIP = geoIP
    }

    /**
     * The vendor filters and publisher restrictions that run afterwards act on tcModel.gvl, so
     * updateTcModel must run before this for them to have any effect.
     */
    fun updateGoogleVendorList(googleVendorList: GoogleVendorList) {
        this.googleVendorList = googleVendorList
        applyGoogleVendorWhitelistFilter()
        this.googleVendorList.googleVendorsInfoList.values.forEach {
            // Consent is granted only if the stored additional-consent string lists the provider
            // and its mapped purposes overlap the portal's enabled ones; otherwise it is
            // explicitly unset.
            if (getGoogleConsentsPref().contains(it.provider_id) &&
                hasVendorPurposes(it.mapToVendor().purposes)
            ) {
                tcModel.googleVendorConsents.set(it.provider_id)
            } else {
                tcModel.googleVendorConsents.unset(it.provider_id)
            }
        }
        applyVendorBlacklistFilter()
        applyPublisherRestrictions()
    }

    /**
     * Copies the fields into the existing portalConfig object rather than replacing it, and
     * mirrors the restriction ids into the TCModel. It also gives the config to the translations
     * repository and stores the Google flag and language.
     */
    fun updatePortalConfig(config: PortalConfig) {
        portalConfig.apply {
            premiumProperties = config.premiumProperties
            coreConfig = config.coreConfig
            nonIabVendorsInfo = config.nonIabVendorsInfo
            coreUiLabels = config.coreUiLabels
            premiumUiLabels = config.premiumUiLabels
        }
        tcModel.publisherRestrictions.apply {
            consentRestrictionIds = config.coreConfig.publisherConsentRestrictionIds
            liRestrictionIds = config.coreConfig.publisherLIRestrictionIds
        }
        translationsTextRepository.setPortalConfig(config)
        storage.apply {
            setBooleanPreference(SharedStorageKeys.GOOGLE_ENABLED, config.coreConfig.googleEnabled)
            setStringPreference(SharedStorageKeys.PORTAL_CHOICE_LANG, config.coreConfig.lang_)
        }
    }

    /**
     * Must run before setDefaultConsentValues and updateGoogleVendorList, since both read the GVL
     * it installs.
     */
    fun updateTcModel(gvl: GVL) {
        tcModel.updateGvl(gvl)
        setPublisherCountryCode()
    }
}
