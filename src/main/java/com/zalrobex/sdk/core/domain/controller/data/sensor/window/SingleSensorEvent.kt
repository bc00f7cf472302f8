/*
 * Open class whose companion keeps the reflected Type of List<SensorEventEntry>, built from a Gson
 * TypeToken.
 */
package com.zalrobex.sdk.core.domain.controller.data.sensor.window

import com.zalrobex.weplansdk.SensorEventEntry
import com.google.gson.reflect.TypeToken

open class SingleSensorEvent {
    companion object {
        private val listType = object : TypeToken<List<SensorEventEntry>>() {}.type
    }
}
