/*
 * Builds the "network" JSON section of a sync event from NetworkInfo. Operator, SIM, MCC/MNC and
 * coverage fields are flat, and the preferred network mode is nested as its own object.
 */
package com.zalrobex.sdk.core.repository.server.serializer

import com.zalrobex.weplansdk.NetworkInfo
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class SdkSyncNetworkInfoSerializer : JsonSerializer<NetworkInfo> {

    override fun serialize(src: NetworkInfo?,
                           typeOfSrc: Type?,
                           context: JsonSerializationContext?): JsonElement {

        val jo = JsonObject()
        // A null source gives {}, and then no preferredNetwork object is written.
        src?.let {
            jo.addProperty("nci", it.nci)
            jo.addProperty("operator", it.operator)
            jo.addProperty("operatorName", it.operatorName)
            jo.addProperty("simCountryIso", it.simCountryIso)
            jo.addProperty("simOperator", it.simOperator)
            jo.addProperty("simOperatorName", it.simOperatorName)
            jo.addProperty("mcc", it.mcc)
            jo.addProperty("mnc", it.mnc)
            jo.addProperty("networkCoverageAccess", it.networkCoverageAccess)
            jo.addProperty("cellCoverageAccess", it.cellCoverageAccess)
            // preferredNetwork is read directly with no null check, so NetworkInfo must supply a
            // value.
            val preferredNetwork = it.preferredNetwork
            jo.add("preferredNetwork", JsonObject().apply {
                // The mode is written as its code, and has5G through has2G give one boolean per
                // generation.
                addProperty("mode", preferredNetwork.modeCode)
                addProperty("has5G", preferredNetwork.has5G)
                addProperty("has4G", preferredNetwork.has4G)
                addProperty("has3G", preferredNetwork.has3G)
                addProperty("has2G", preferredNetwork.has2G)
            })
        }

        return jo
    }
}
