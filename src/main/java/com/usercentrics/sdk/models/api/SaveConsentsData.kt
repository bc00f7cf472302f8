/*
 * Serializable payload pairing a consent transfer object with an optional GraphQL consent string.
 */
package com.usercentrics.sdk.models.api

import com.usercentrics.sdk.models.dataFacade.DataTransferObject
import kotlinx.serialization.Serializable

@Serializable
internal data class SaveConsentsData(
    val dataTransferObject: DataTransferObject,
    val consentString: GraphQLConsentString?
) {

    /**
     * Has no backing field and reads the transfer object on each access, so serialization leaves
     * it out.
     */
    val timestampInSeconds
        get() = dataTransferObject.timestampInSeconds

}
