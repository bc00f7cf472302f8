/*
 * Gson type token for a list of arbitrary objects, for use with the serializer's list methods.
 */
package com.zalrobex.sdk.core.domain.serializer

import com.google.gson.reflect.TypeToken

class ObjectListTypeToken: TypeToken<List<Any>>()
