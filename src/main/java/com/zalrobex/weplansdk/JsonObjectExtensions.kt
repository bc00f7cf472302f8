package com.zalrobex.weplansdk

import com.google.gson.JsonObject

/**
 * Adds the property only when it has a value.
 */
fun JsonObject.addNonNullApp(property: String, value: Number?) {
    value?.let { addProperty(property, it) }
}

/**
 * Adds the property only when it has a value.
 */
fun JsonObject.addNonNullApp(property: String, value: String?) {
    value?.let { addProperty(property, it) }
}
