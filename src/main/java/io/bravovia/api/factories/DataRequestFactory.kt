/*
 * Builds the DataRequest sent for one asset key from the given context: an adapter for each
 * partner adapter in PartnersInitializer, consent data, an identifier, and client, device and
 * network descriptions. The single suspend entry point runs these lookups one after another and
 * passes their results straight into the request constructor.
 */
package io.bravovia.api.factories

import android.content.Context
import io.bravovia.api.requests.DataRequest
import io.bravovia.consent.ConsentManager
import io.bravovia.identifier.IdentifierManager
import io.bravovia.models.Extras
import io.bravovia.models.factories.AdapterFactory
import io.bravovia.models.factories.ClientFactory
import io.bravovia.models.factories.DeviceFactory
import io.bravovia.models.factories.NetworkFactory
import io.bravovia.partners.PartnersInitializer

internal object DataRequestFactory {
    /**
     * Suspend function, so callers must run it from a coroutine; extras defaults to null and is
     * forwarded unchanged.
     */
    suspend fun createRequest(context: Context, assetKey: String, extras: Extras? = null): DataRequest {
        // Adapters keep the order returned by getAdapters; no partners gives an empty list, not an
        // error.
        val adapters = PartnersInitializer.getAdapters().map {
            AdapterFactory.createAdapter(context, it)
        }
        val consent = ConsentManager[context]
        // One fetch supplies both uid and uidType, so the two request fields always describe the
        // same identifier.
        val identifier = IdentifierManager.fetch(context)
        val client = ClientFactory.createClient(context)
        val device = DeviceFactory.createDevice()
        val network = NetworkFactory.createNetwork(context)

        // The version field is the same string literal on every request.
        return DataRequest(
            adapters = adapters,
            asset = assetKey,
            client = client,
            consent = consent,
            device = device,
            extras = extras,
            network = network,
            uid = identifier.id,
            uidType = identifier.type,
            version = "1.8.9"
        )
    }
}
