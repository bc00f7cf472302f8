package com.zalrobex.weplansdk

import com.zalrobex.sdk.core.domain.controller.kpi.cell.data.settings.DbmRanges

/**
 * The signal ranges built from a list of range boundaries in dBm.
 */
class DbmRangeThresholds private constructor(private val ranges: DbmRanges) {

    companion object {
        fun from(boundaries: List<Int>): DbmRangeThresholds = DbmRangeThresholds(DbmRanges.fromBoundaries(boundaries))
    }
}
