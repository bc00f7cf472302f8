package com.zalrobex.sdk.core.repository.sqlite

/**
 * Stores and removes rows of one kind.
 */
interface BasicDataSource<RAW> {
    fun saveRaw(data: RAW?)
    fun saveRawBatch(data: List<RAW>)
    fun getFirst(): RAW?
    fun getCount(): Long
    fun clear()
    fun delete(data: RAW?)
    fun deleteBatch(ids: List<Int>): Int
    fun isEmpty(): Boolean
}
