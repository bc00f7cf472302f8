package com.zalrobex.weplansdk

/**
 * The device the data comes from: OS, brand, model, screen, language and build.
 */
interface DeviceInfo2 {
    val osVersion: Int
    val isRooted: Boolean
    val deviceBrand: String
    val deviceManufacturer: String
    val deviceOsVersion: String
    val deviceScreenSize: Double
    val deviceModel: String
    val deviceTac: String
    val deviceLanguageIso: String
    val buildVersionIncremental: String
    val buildId: String
    val buildDisplay: String
}
