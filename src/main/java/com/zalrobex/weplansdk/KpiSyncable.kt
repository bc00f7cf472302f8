package com.zalrobex.weplansdk

/**
 * A stored KPI result that is synced to the server.
 */
interface KpiSyncable
