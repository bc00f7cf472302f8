/*
 * Gson-mapped request body combining adapters, asset key, client, consent, device, extras,
 * network, identifier and version, with value equality and hashing over all ten fields.
 * DataRequestFactory fills every field, and consent and extras are the only nullable ones.
 */
package io.bravovia.api.requests

import com.google.gson.annotations.SerializedName
import io.bravovia.consent.models.ConsentData
import io.bravovia.identifier.IdentifierType
import io.bravovia.models.Adapter
import io.bravovia.models.Client
import io.bravovia.models.Device
import io.bravovia.models.Extras
import io.bravovia.models.Network

/**
 * Each serialized name matches its property name, so JSON keys equal the Kotlin names.
 */
internal class DataRequest(
        @SerializedName("adapters") val adapters: List<Adapter>,
        @SerializedName("asset") val asset: String,
        @SerializedName("client") val client: Client,
        @SerializedName("consent") val consent: ConsentData?,
        @SerializedName("device") val device: Device,
        @SerializedName("extras") val extras: Extras?,
        @SerializedName("network") val network: Network,
        @SerializedName("uid") val uid: String,
        @SerializedName("uidType") val uidType: IdentifierType,
        @SerializedName("version") val version: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataRequest) return false

        // List equality is element by element in order, so the same adapters in a different order
        // make two requests unequal.
        if (adapters != other.adapters) return false
        if (asset != other.asset) return false
        if (client != other.client) return false
        if (consent != other.consent) return false
        if (device != other.device) return false
        if (extras != other.extras) return false
        if (network != other.network) return false
        if (uid != other.uid) return false
        if (uidType != other.uidType) return false
        if (version != other.version) return false

        return true
    }

    /**
     * Fields are folded in declaration order with multiplier 31; reordering these lines changes
     * every hash value.
     */
    override fun hashCode(): Int {
        var result = adapters.hashCode()
        result = 31 * result + asset.hashCode()
        result = 31 * result + client.hashCode()
        // A null consent contributes 0, so with extras also null both steps reduce to multiplying
        // the running value by 31.
        result = 31 * result + (consent?.hashCode() ?: 0)
        result = 31 * result + device.hashCode()
        result = 31 * result + (extras?.hashCode() ?: 0)
        result = 31 * result + network.hashCode()
        result = 31 * result + uid.hashCode()
        result = 31 * result + uidType.hashCode()
        result = 31 * result + version.hashCode()
        return result
    }

    override fun toString(): String {
        // Lists all ten fields in declaration order, each through its own toString.
        return "DataRequest(adapters=$adapters, asset=$asset, client=$client, consent=$consent, device=$device, extras=$extras, network=$network, uid=$uid, uidType=$uidType, version=$version)"
    }
}
