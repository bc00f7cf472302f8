package com.zalrobex.weplansdk

/**
 * The throughput profile of each network type, and the one that applies to a connection.
 */
interface ProfileThroughputKpiSettings {
    fun getProfile2G(): ThroughputProfile?
    fun getProfile3G(): ThroughputProfile?
    fun getProfile4G(): ThroughputProfile?
    fun getProfile5G(): ThroughputProfile?
    fun getProfileWifi(): ThroughputProfile?

    fun get(connectionType: ConnectionType, info: ConnectionInfo): ThroughputProfile?

    object ThroughputSettingsHelper {

        /** Wifi uses the wifi profile; a mobile connection the profile of its network generation. */
        @JvmStatic
        fun find(settings: ProfileThroughputKpiSettings, connectionType: ConnectionType, info: ConnectionInfo): ThroughputProfile? =
            when (connectionType) {
                ConnectionType.WIFI -> settings.getProfileWifi()
                ConnectionType.MOBILE, ConnectionType.ROAMING -> when (info.getCoverage()) {
                    Coverage.COVERAGE_2G -> settings.getProfile2G()
                    Coverage.COVERAGE_3G -> settings.getProfile3G()
                    Coverage.COVERAGE_4G -> settings.getProfile4G()
                    Coverage.COVERAGE_5G -> settings.getProfile5G()
                    else -> null
                }
                else -> null
            }
    }
}
