package com.zalrobex.utils.date

import java.util.TimeZone

/**
 * A point in time in milliseconds since the epoch, with the id of the time zone it was taken in.
 * Without arguments it is the current time in the device's zone.
 */
class WeplanDate(millis: Long? = null, timezone: String? = null) {

    val millis: Long = millis ?: System.currentTimeMillis()

    val timezone: String = timezone ?: TimeZone.getDefault().id

    /**
     * The same instant, placed in the device's current time zone.
     */
    fun toLocalDate(): WeplanDate = WeplanDate(millis, TimeZone.getDefault().id)

}
