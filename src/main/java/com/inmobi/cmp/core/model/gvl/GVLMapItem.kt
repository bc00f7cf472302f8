/*
 * Base entry type, where id defaults to 0 and name to an empty string.
 */
package com.inmobi.cmp.core.model.gvl

open class GVLMapItem(
    val id: Int = 0,
    val name: String = ""
)
