package com.zalrobex.weplansdk

/**
 * A batch of analytics events sent for one app instance, with the user's properties.
 */
interface AnalyticsRequest {
    fun getAppInstanceId(): String
    fun getUserId(): String?
    fun getUserProperties(): List<UserProperty>
    fun getEvents(): List<AnalyticsEvent>
    fun isNonPersonalizedAds(): Boolean

    /** A property of the user, sent by name. */
    class UserProperty(val name: String, val value: String)
}
