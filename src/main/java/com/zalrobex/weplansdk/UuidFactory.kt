package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate
import java.util.UUID
import kotlin.random.Random

/**
 * Makes the unique id of a synced item: its time in the high bits, random bits in the low ones.
 */
object UuidFactory {
    fun create(date: WeplanDate): String = UUID(date.millis, Random.nextLong()).toString()
}
