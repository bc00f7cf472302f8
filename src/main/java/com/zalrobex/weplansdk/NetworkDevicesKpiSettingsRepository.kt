package com.zalrobex.weplansdk

/**
 * Where the settings of the network devices KPI are kept.
 */
interface NetworkDevicesKpiSettingsRepository {
    var settings: NetworkDevicesSettings
}
