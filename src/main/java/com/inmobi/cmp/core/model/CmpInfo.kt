/*
 * Holds a CMP's numeric id, name and commercial flag, all mutable with defaults.
 */
package com.inmobi.cmp.core.model

class CmpInfo(
    var id: Int = 0,
    var name: String = "",
    var isCommercial: Boolean = false
)
