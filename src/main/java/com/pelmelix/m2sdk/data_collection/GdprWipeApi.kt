/*
 * Retrofit endpoint that posts a wipePostObject and returns the raw Response.
 */
package com.pelmelix.m2sdk.data_collection

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface GdprWipeApi {
    @POST("api/gdpr/delete")
    suspend fun requestWipe(@Body user: wipePostObject): Response<ServerWipeResponse>
}
