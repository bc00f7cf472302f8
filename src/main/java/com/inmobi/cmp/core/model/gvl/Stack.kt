/*
 * A stack groups purpose ids and special-feature ids under one id and name.
 */
package com.inmobi.cmp.core.model.gvl

class Stack(id: Int, name: String,
            val description: String,
            val purposes: List<Int>,
            val specialFeatures: List<Int>
) : GVLMapItem(id, name)
