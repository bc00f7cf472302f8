package com.pelmelix.m2sdk.data_collection

/**
 * An operation with its target, type, company and timing and status fields.
 */
data class Operation(
    val id: String,
    val target: String,
    val type: String,
    val companyId: Int,
    val createTime: String?,
    val startTime: String?,
    val completionTime: String?,
    val status: String?,
    val done: Boolean?
)
