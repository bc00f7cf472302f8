/*
 * Declares the TCF purposes and the precise geolocation special feature used by the NetPerform
 * adapter through its tcfConfig.
 */
package io.bravovia.adapters

import io.bravovia.consent.iab.models.TcfPurpose
import io.bravovia.consent.iab.models.TcfSpecialFeature
import io.bravovia.networks.iab.TcfConfig

internal object NetPerformTcfConfig : TcfConfig(
    purposes = arrayOf(
        TcfPurpose.STORE_INFORMATION,
        TcfPurpose.MARKET_RESEARCH,
        TcfPurpose.DEVELOP_AND_IMPROVE_PRODUCTS
    ),
    specialFeatures = arrayOf(TcfSpecialFeature.PRECISE_GEOLOCATION)
)
