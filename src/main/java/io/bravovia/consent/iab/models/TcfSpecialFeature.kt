package io.bravovia.consent.iab.models

/**
 * IAB TCF special features a network may depend on.
 */
enum class TcfSpecialFeature {
    PRECISE_GEOLOCATION
}
