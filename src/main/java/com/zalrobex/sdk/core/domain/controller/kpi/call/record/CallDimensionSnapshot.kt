/*
 * Open class whose companion keeps the reflected Type of List<CallDimensionEntry>, built from a
 * Gson TypeToken.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.call.record

import com.zalrobex.weplansdk.CallDimensionEntry
import com.google.gson.reflect.TypeToken

open class CallDimensionSnapshot {
    companion object {
        private val listType = object : TypeToken<List<CallDimensionEntry>>() {}.type
    }
}
