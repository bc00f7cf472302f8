package com.velvovik.sdk

/**
 * Interface that provides information about ad content.
 */
interface AdContentInfo {

    /**
     * The average cost per one thousand impressions (eCPM) of an ad.
     */
    val revenue: Double

    /**
     * The precision of the revenue value given to the impression.
     */
    val revenuePrecision: Int

    /** The approximate revenue from impressions per user. */
    val revenueTotal: Double

    /** The depth of impressions per user. */
    val impressionDepth: Int

    /**
     * ID of the creative or campaign used in this ad, if this information exists.
     */
    val creativeId: String?

    /**
     * The source unit ID that defines a placement that is available for mediation.
     */
    val sourceUnitId: String

    /**
     * The demand source ID of the ad.
     */
    val sourceId: Int

    /**
     * The source name of the ad, which defines its network name.
     */
    val sourceName: String

    /** The format of an ad. */
    val format: AdFormat

}
