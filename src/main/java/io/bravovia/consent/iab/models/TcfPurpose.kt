package io.bravovia.consent.iab.models

/**
 * IAB TCF purposes a network may depend on.
 */
enum class TcfPurpose {
    STORE_INFORMATION,
    MARKET_RESEARCH,
    DEVELOP_AND_IMPROVE_PRODUCTS
}
