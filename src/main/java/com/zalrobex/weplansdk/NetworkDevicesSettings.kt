package com.zalrobex.weplansdk

import com.google.gson.JsonObject

/**
 * How long, in milliseconds, the network devices KPI waits between runs and how long, in
 * milliseconds, it waits for a device to answer.
 */
interface NetworkDevicesSettings {
    val delay: Long
    val timeout: Int

    fun toJsonString(): String = NetworkDevicesSettingsJsonHelper.toJsonString(this)

    object DefaultNetworkDevicesSettings : NetworkDevicesSettings {
        /** The same object, under the name Java callers read it by. */
        @JvmField
        val DEFAULT: DefaultNetworkDevicesSettings = this

        override val delay: Long = 3600000L
        override val timeout: Int = 1000
    }

    object NetworkDevicesSettingsJsonHelper {
        @JvmStatic
        fun toJsonString(settings: NetworkDevicesSettings): String = JsonObject().apply {
            addProperty("delay", settings.delay)
            addProperty("timeout", settings.timeout)
        }.toString()
    }
}
