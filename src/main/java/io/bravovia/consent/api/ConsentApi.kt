package io.bravovia.consent.api

import io.bravovia.api.models.Response
import io.bravovia.consent.models.ConsentSettings
import io.bravovia.consent.models.ConsentRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit interface; both calls suspend and return the Response wrapper, with no payload type
 * for updates.
 */
internal interface ConsentApi {

    @POST("consent/update")
    suspend fun updateConsent(
            @Body request: ConsentRequest
    ): Response<Any>

    /**
     * Settings are fetched per asset key and locale, both sent as query parameters.
     */
    @GET("consent/settings")
    suspend fun fetchSettings(
            @Query("asset") assetKey: String,
            @Query("locale") locale: String
    ): Response<ConsentSettings>

}
