package com.velvovik.mediation

/**
 * Information about the user's privacy settings and regulations for the Ad Network.
 */
public interface MediationUserPrivacy {

    /**
     * Each privacy flag is read separately. Nullable ones can also report no known value.
     */
    public val isAppliesGDPR: Boolean

    public val isAppliesUSPrivacy: Boolean

    public val uSPrivacyString: String

    /**
     * Unlike the GDPR and US privacy flags, this may be null, so callers must handle a missing
     * value.
     */
    public val isOptOutSaleUS: Boolean?

    public val isAppliesCOPPA: Boolean?

    public val consentString: String?

    /**
     * Whether the user has given consent for the given source.
     *
     * @param sourceId The source id.
     */
    public fun hasConsent(sourceId: Int): Boolean?
}
