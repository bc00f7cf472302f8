package com.zalrobex.weplansdk

/**
 * Whether aggregated KPIs are generated, whether only geo-referenced data counts and the
 * aggregation period in minutes (0 when none is set).
 */
interface AggregatedKpiGenPolicy {
    fun getEnabled(): Boolean
    fun getGeoReferenceFilter(): Boolean
    fun getGranularityInMinutes(): Int
}
