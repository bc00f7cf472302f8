package com.velvovik.mediation

/**
 * Interface describing the Mediation ad targeting information.
 */
public interface MediationTargeting {

    /**
     * Optional name of the application.
     */
    public val appName: String?

    /**
     * Optional version of the application.
     */
    public val appVersion: String?

    public val appVersionCode: Long

    /**
     * Optional advertiser domain names whose creatives are to be blocked.
     */
    public val blockedAdDomain: Set<String>?

    /**
     * Optional advertiser bundle or package IDs whose creatives are to be blocked.
     */
    public val blockedAdApps: Set<String>?

    /**
     * Optional IAB category IDs, such as "IAB1" or "IAB5-2",
     * whose creatives are to be blocked.
     */
    public val blockedIABCategory: Set<String>?

    /**
     * Secure request flag.
     */
    public val secureRequest: Int

    /**
     * Type of the device.
     */
    public val deviceType: Int

    /**
     * IPv4 address.
     */
    public val ipV4: String?

    /**
     * IPv6 address.
     */
    public val ipV6: String?

    /**
     * User-Agent of the device.
     */
    public val deviceUserAgent: String?

    /**
     * Advertising ID of the device.
     */
    public val advertId: String?

    /**
     * Advertising ID tracking status.
     */
    public val advertIdTracking: Int

    /**
     * Kept alongside advertIdTracking. Its values follow the older status codes, not the new ones.
     */
    @Deprecated("Renamed to advertIdTracking with new status codes")
    public val advertLimitTracking: Int

    /**
     * MD5 hash of the device identifier.
     */
    public val deviceIdMD5: String?

    /**
     * App set ID of the device.
     */
    public val appSetId: String?

    /**
     * ISO 3166-1 alpha-3 code of the country where the device is located.
     */
    public val countryIso3: String?

    /**
     * Get the telecommunications carrier network name
     */
    public val carrierName: String?

    /**
     * Store category of the app.
     */
    public val appStoreCategory: String?

    /**
     * Get the App bundle, package name or store ID of the app on which the ad is displayed.
     */
    public val appStorePackage: String?

    /**
     * Store URL of the app on which the ad is displayed.
     */
    public val appStoreUrl: String?
}
