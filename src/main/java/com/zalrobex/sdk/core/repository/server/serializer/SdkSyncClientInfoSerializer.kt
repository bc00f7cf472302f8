/*
 * Builds the "sdk" JSON section of a sync event from SdkClientInfo by copying its identity,
 * account and timestamp properties into a flat object.
 */
package com.zalrobex.sdk.core.repository.server.serializer

import com.zalrobex.weplansdk.SdkClientInfo
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class SdkSyncClientInfoSerializer : JsonSerializer<SdkClientInfo> {

    override fun serialize(src: SdkClientInfo?,
                           typeOfSrc: Type?,
                           context: JsonSerializationContext?): JsonElement {
        val jo = JsonObject()
        // A null source yields {}, which keeps the section present in the event JSON.
        src?.let {
            jo.addProperty("sdkVersion", it.sdkVersion)
            jo.addProperty("sdkVersionName", it.sdkVersionName)
            // The JSON key "rawClientId" differs from the property name clientId, so renaming
            // either side changes the wire format.
            jo.addProperty("rawClientId", it.clientId)
            jo.addProperty("appUserId", it.appUserId)
            jo.addProperty("tempId", it.tempId)
            jo.addProperty("tempIdTimestamp", it.tempIdTimestamp)
            jo.addProperty("userAccount", it.userAccount)
            // Each creation timestamp is written beside the value it belongs to, mirroring the
            // tempId pair.
            jo.addProperty("userAccountCreationTimestamp", it.userAccountCreationTimestamp)
            jo.addProperty("subId", it.subId)
            jo.addProperty("subIdCreationTimestamp", it.subIdCreationTimestamp)
        }

        return jo
    }
}
