/*
 * A purpose entry: id and name plus mutable description and illustrations.
 */
package com.inmobi.cmp.core.model.gvl

class Purpose(id: Int = 0, name: String = "",
              override var description: String = "",
              override var illustrations: String = ""
) : GVLMapItem(id, name), LegalContent
