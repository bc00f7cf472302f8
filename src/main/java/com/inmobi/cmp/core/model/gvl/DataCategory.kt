/*
 * A data category entry: id and name plus a fixed description.
 */
package com.inmobi.cmp.core.model.gvl

class DataCategory : GVLMapItem {

    val description: String

    constructor(id: Int, name: String, description: String) : super(id, name) {
        this.description = description
    }
}
