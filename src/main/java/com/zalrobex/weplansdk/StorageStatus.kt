package com.zalrobex.weplansdk

/**
 * The device's storage in bytes: total, free and available to apps.
 */
interface StorageStatus {
    fun getTotalBytes(): Long
    fun getFreeBytes(): Long
    fun getAvailableBytes(): Long

    companion object {
        val default: StorageStatus = object : StorageStatus {
            override fun getTotalBytes(): Long = 0L
            override fun getFreeBytes(): Long = 0L
            override fun getAvailableBytes(): Long = 0L
        }
    }
}
