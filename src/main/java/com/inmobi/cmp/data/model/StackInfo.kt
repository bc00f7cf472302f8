package com.inmobi.cmp.data.model

/**
 * One row of the stacks list: the stack's id, its label and the text for its selected state.
 */
data class StackInfo(
    val id: Int,
    val label: String,
    val state: String
)
