/*
 * Connects the NetworkInsights SDK to the consent network framework. Initialization builds a
 * NetworkInsights instance from the apiKey extra and calls init on it. Start and stop go through
 * static NetworkInsights calls, and the TCF purposes come from NetPerformTcfConfig.
 */
package io.bravovia.adapters

import android.content.Context

import com.networkinsights.NetworkInsights

import io.bravovia.BravoviaLog
import io.bravovia.models.Extras
import io.bravovia.networks.ConsentNetworkAdapter
import io.bravovia.networks.iab.TcfConfig

class NetPerformAdapter : ConsentNetworkAdapter(
    id = "netperform",
    name = "NetPerform",
    minimumAdapterVersion = "8.0.3"
) {
    companion object {
        private const val KEY_API = "apiKey"
    }

    override val tcfConfig: TcfConfig = NetPerformTcfConfig

    override suspend fun onInitialize(context: Context, extras: Extras) {
        // requireNotNull throws IllegalArgumentException when the apiKey extra is absent.
        NetworkInsights(context, requireNotNull(extras.getString(KEY_API))).init()
    }

    override suspend fun onStart(context: Context) {
        NetworkInsights.start { BravoviaLog.d("NetPerform SDK started") }
    }

    override suspend fun onStop(context: Context) {
        // Stop is skipped whenever isInitialized returns false.
        if (isInitialized()) {
            NetworkInsights.stop { BravoviaLog.d("NetPerform SDK stopped") }
        }
    }
}
