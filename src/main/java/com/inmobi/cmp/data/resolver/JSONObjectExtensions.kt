package com.inmobi.cmp.data.resolver

import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the array under key as a list of ints; like getJSONArray, throws JSONException when the
 * key is missing or an element is not a number.
 */
@Throws(JSONException::class)
internal fun JSONObject.getIntList(key: String): List<Int> {
    val array = getJSONArray(key)
    val list = mutableListOf<Int>()
    for (i in 0 until array.length()) {
        list.add(array.getInt(i))
    }
    return list
}
