/*
 * Builds the "app" JSON section of a sync event from an AppHostInfo. It writes fixed keys in order
 * and nests the permissions list as a JSON array, using its own plain Gson instance.
 */
package com.zalrobex.sdk.core.repository.server.serializer

import com.zalrobex.weplansdk.AppHostInfo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class SdkSyncAppHostInfoSerializer : JsonSerializer<AppHostInfo> {

    companion object {
        private val gson: Gson by lazy { GsonBuilder().create() }
        /**
         * A TypeToken keeps the List<String> element type, which erasure would otherwise lose when
         * building the array tree.
         */
        private val listType = object : TypeToken<List<String>>() {}.type
    }

    override fun serialize(src: AppHostInfo?,
                           typeOfSrc: Type?,
                           context: JsonSerializationContext?
    ): JsonElement {
        val jo = JsonObject()
        // A null source gives an empty object rather than null, so the caller can always add the
        // result as a section.
        src?.let {
            jo.addProperty("appVersion", it.appVersion)
            jo.addProperty("packageName", it.packageName)
            jo.addProperty("targetSdk", it.targetSdk)
            // grantedPermissions becomes a JSON array, for example ["a","b"], not a string.
            jo.add("grantedPermissions", gson.toJsonTree(it.grantedPermissions, listType))
            jo.addProperty("debug", it.debug)
        }

        return jo
    }
}
