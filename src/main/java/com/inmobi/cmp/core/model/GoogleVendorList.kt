/*
 * Wraps a mutable map of Google vendor info keyed by string id, with a key lookup.
 */
package com.inmobi.cmp.core.model

data class GoogleVendorList(
    var googleVendorsInfoList: MutableMap<String, GoogleVendorsInfo> = mutableMapOf()
) {
    fun contains(id : String) : Boolean{
        return googleVendorsInfoList.containsKey(id)
    }
}
