package com.zalrobex.weplansdk

/**
 * How the SDK runs its work; the value is the code sent.
 */
enum class SDKWorkMode(val value: Int) {
    Unknown(0),
    ForegroundService(1),
    JobScheduler(2)
}
