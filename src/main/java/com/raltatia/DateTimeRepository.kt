package com.raltatia

/**
 * The device's clock.
 */
class DateTimeRepository {

    val currentTimeMillis: Long
        get() = System.currentTimeMillis()
}
