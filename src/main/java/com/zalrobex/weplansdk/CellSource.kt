package com.zalrobex.weplansdk

/**
 * Where a cell's data came from; the value is the code stored.
 */
enum class CellSource(val value: Int) {
    Unknown(0),
    CellInfo(1),
    CellLocation(2),
    ServiceState(3);

    companion object {
        fun fromValue(value: Int): CellSource = entries.firstOrNull { it.value == value } ?: Unknown
    }
}
