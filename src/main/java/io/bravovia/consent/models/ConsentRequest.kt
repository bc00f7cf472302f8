/*
 * Describes the body sent to record consent, which is an asset key, the consent data and a uid
 * serialized under fixed JSON names.
 */
package io.bravovia.consent.models

import android.content.Context
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.bravovia.identifier.IdentifierManager

@JsonClass(generateAdapter = true)
data class ConsentRequest(
        @Json(name = "asset") val asset: String,
        @Json(name = "consent") val consent: ConsentData,
        @Json(name = "uid") val uid: String
) {

    companion object ConsentRequestFactory {

        /**
         * The uid is the id returned by IdentifierManager.fetch, so this must run in a coroutine.
         */
        suspend fun create(context: Context, assetKey: String, consent: ConsentData): ConsentRequest {
            val identifier = IdentifierManager.fetch(context)
            return ConsentRequest(assetKey, consent, identifier.id)
        }

    }

}
