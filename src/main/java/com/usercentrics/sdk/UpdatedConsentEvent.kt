/*
 * Holds updated consents for one controller, with an optional TC string that defaults to null.
 */
package com.usercentrics.sdk

internal data class UpdatedConsentEvent(val consents: List<UsercentricsServiceConsent>, val controllerId: String, val tcString: String? = null)
