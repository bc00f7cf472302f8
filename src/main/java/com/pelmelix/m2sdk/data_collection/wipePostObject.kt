/*
 * Request body that GdprWipeApi.requestWipe posts, carrying device, company, key and package
 * identifiers.
 */
package com.pelmelix.m2sdk.data_collection

data class wipePostObject(
    val deviceId: Int,
    val m2Uuid: String,
    val companyId: Int,
    val apiKey: String,
    val packageName: String
)
