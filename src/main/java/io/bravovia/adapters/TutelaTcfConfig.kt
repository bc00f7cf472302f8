/*
 * Declares for Tutela the same three TCF purposes and precise geolocation special feature as the
 * NetPerform configuration.
 */
package io.bravovia.adapters

import io.bravovia.consent.iab.models.TcfPurpose
import io.bravovia.consent.iab.models.TcfSpecialFeature
import io.bravovia.networks.iab.TcfConfig

internal object TutelaTcfConfig : TcfConfig(
    purposes = arrayOf(
        TcfPurpose.STORE_INFORMATION,
        TcfPurpose.MARKET_RESEARCH,
        TcfPurpose.DEVELOP_AND_IMPROVE_PRODUCTS
    ),
    specialFeatures = arrayOf(TcfSpecialFeature.PRECISE_GEOLOCATION)
)
