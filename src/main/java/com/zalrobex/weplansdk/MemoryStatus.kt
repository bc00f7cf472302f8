package com.zalrobex.weplansdk

/**
 * The device's memory in bytes: available, total, the low-memory threshold and whether memory is
 * low.
 */
interface MemoryStatus {
    val available: Long
    val total: Long
    val threshold: Long
    val low: Boolean

    object Default : MemoryStatus {
        override val available: Long = 0L
        override val total: Long = 0L
        override val threshold: Long = 0L
        override val low: Boolean = false
    }
}
