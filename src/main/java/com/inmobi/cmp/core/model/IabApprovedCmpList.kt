/*
 * Holds approved CmpInfo entries keyed by string id, an optional lastUpdated value, and a key
 * lookup.
 */
package com.inmobi.cmp.core.model

data class IabApprovedCmpList(
    var lastUpdated : Long? = null,
    var cmpInfoMap: MutableMap<String, CmpInfo> = mutableMapOf()
){
    fun contains(id : String) : Boolean{
        return cmpInfoMap.containsKey(id)
    }
}
