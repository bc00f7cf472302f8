/*
 * Builds the "sync" JSON section of a sync event from SyncInfo. It writes the timing, SDK version,
 * connectivity and service state fields as a flat object.
 */
package com.zalrobex.sdk.core.repository.server.serializer

import com.zalrobex.weplansdk.SyncInfo
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class SdkSyncSyncInfoSerializer : JsonSerializer<SyncInfo> {

    override fun serialize(src: SyncInfo?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        val jo = JsonObject()
        // A null source yields an empty object.
        src?.let {
            jo.addProperty("timestamp", it.timestamp)
            jo.addProperty("timezone", it.timezone)
            jo.addProperty("syncSdkVersion", it.syncSdkVersion)
            jo.addProperty("syncSdkVersionName", it.syncSdkVersionName)
            jo.addProperty("wifi", it.wifi)
            jo.addProperty("firehose", it.firehose)
            jo.addProperty("securityPatch", it.securityPatch)
            jo.addProperty("sdkServiceAvailable", it.sdkServiceAvailable)
            jo.addProperty("sdkNotificationType", it.sdkNotificationType)
            jo.addProperty("sdkLocationAllowAll", it.sdkLocationAllowAll)
            // sdkWorkMode and channelImportance are wrapped types, so their .value is written in
            // place of the object itself.
            jo.addProperty("sdkWorkMode", it.sdkWorkMode.value)
            jo.addProperty("channelImportance", it.channelImportance.value)
        }

        return jo
    }
}
