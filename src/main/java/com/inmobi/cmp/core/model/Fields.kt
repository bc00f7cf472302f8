package com.inmobi.cmp.core.model

/**
 * The fields of a TC string; value is the key that names the field.
 */
enum class Fields(val value: String) {
    VERSION("version"),
    CREATED("created"),
    LASTUPDATED("lastUpdated"),
    CMPID("cmpId"),
    CMPVERSION("cmpVersion"),
    CONSENTSCREEN("consentScreen"),
    CONSENTLANGUAGE("consentLanguage"),
    VENDORLISTVERSION("vendorListVersion"),
    POLICYVERSION("policyVersion"),
    ISSERVICESPECIFIC("isServiceSpecific"),
    USENONSTANDARDSTACKS("useNonStandardStacks"),
    SPECIALFEATUREOPTIONS("specialFeatureOptions"),
    PURPOSECONSENTS("purposeConsents"),
    PURPOSELEGITIMATEINTERESTS("purposeLegitimateInterests"),
    PURPOSEONETREATMENT("purposeOneTreatment"),
    PUBLISHERCOUNTRYCODE("publisherCountryCode"),
    VENDORCONSENTS("vendorConsents"),
    VENDORLEGITIMATEINTERESTS("vendorLegitimateInterests"),
    PUBLISHERRESTRICTIONS("publisherRestrictions"),
    VENDORSDISCLOSED("vendorsDisclosed"),
    VENDORSALLOWED("vendorsAllowed"),
    PUBLISHERCONSENTS("publisherConsents"),
    PUBLISHERLEGITIMATEINTERESTS("publisherLegitimateInterests"),
    NUMCUSTOMPURPOSES("numCustomPurposes"),
    PUBLISHERCUSTOMCONSENTS("publisherCustomConsents"),
    PUBLISHERCUSTOMLEGITIMATEINTERESTS("publisherCustomLegitimateInterests")
}
