/*
 * Base state for a mediation unit: parameters, last error, network state, init state, app id and
 * the hybrid-flow flag. state picks the network used for the log tag, the default hybrid flow and
 * where the app id comes from. Lookups try the unit's own parameters first, then parentParams,
 * which initParams fills once.
 */
package com.velvovik.internal.mediation

import com.velvovik.internal.content.NetworkParameters
import com.velvovik.internal.content.ParametersBase
import com.velvovik.internal.main.AppConfig
import com.cleversolutions.ads.AdError

internal abstract class MediationUnitBase : ParametersBase("") {

    var lastError: AdError? = null

    // 33 marks the main unit that has no network
    var state = 33

    @Volatile
    var initState = 1
    var appId = ""
        private set
    var hybridFlow = true

    /**
     * With initState 10 and state 33 the tag is "Main > Initialization"; any other state uses
     * getByIndex(state).networkName followed by "Adapter".
     */
    final override val logTag: String
        get() {
            val networkTag: String = if (state == 33) "Main" else {
                val network = AdapterRegistry.getByIndex(state)
                network.networkName + "Adapter"
            }
            return networkTag + if (initState == 10) " > Initialization" else ""
        }

    final override fun getParameter(key: String): Any? {
        return super.getParameter(key)
            ?: parentParams?.getParameter(key)
    }

    /**
     * Once false the flag stays false; the "hybrid_flow" parameter overrides the per-state default
     * of 1 or 0.
     */
    protected fun updateHybridFlow() {
        if (hybridFlow) hybridFlow = getIntParameter(
            "hybrid_flow", when (state) {
                0, 1, 3, 19, 24, 27, 10, 11, 14, 15 -> 1

                else -> 0
            }
        ) == 1
    }

    /**
     * Each value is set at most once: parentParams only while null, appId only while empty. The
     * state-specific source comes first, then "appid", then "".
     */
    fun initParams(config: AppConfig?, parameters: MediationData?) {
        if (parentParams == null) parentParams = parameters ?: NetworkParameters(config, state).parameters
        if (appId.isEmpty()) appId = (if (state == 0) {
            config?.mainAppId
        } else if (state == 5) {
            config?.secondAppId
        } else when (state) {
            1 -> getStrParameter("ApplicationID")
            4 -> getStrParameter("GameID")
            10 -> getStrParameter("AccountID")
            else -> null
        }) ?: getStrParameter("appid") ?: ""
    }

}
