package com.zalrobex.weplansdk

/**
 * The SDK's configuration, as handed to a [WeplanEventCallback].
 */
interface SdkConfig
