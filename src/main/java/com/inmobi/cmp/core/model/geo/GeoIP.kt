package com.inmobi.cmp.core.model.geo

/**
 * Where the device is, as the geo lookup reports it; a field the lookup did not give stays empty.
 */
data class GeoIP(
    val country: String = "",
    val region: String = "",
    val city: String = ""
)
