package io.bravovia.networks.iab

import io.bravovia.consent.iab.models.TcfPurpose
import io.bravovia.consent.iab.models.TcfSpecialFeature

/**
 * The TCF purposes and special features a network needs consent for.
 */
open class TcfConfig(
    val purposes: Array<TcfPurpose>,
    val specialFeatures: Array<TcfSpecialFeature>
)
