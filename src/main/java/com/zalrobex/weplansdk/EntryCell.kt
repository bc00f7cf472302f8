package com.zalrobex.weplansdk

/**
 * A cell watched for entry, by its id.
 */
interface EntryCell {
    val id: Long

    object Defaults : EntryCell {
        override val id: Long = 0L
    }
}
