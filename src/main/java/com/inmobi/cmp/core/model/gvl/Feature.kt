/*
 * A feature entry: id and name plus mutable description and illustrations.
 */
package com.inmobi.cmp.core.model.gvl

class Feature(id: Int = 0, name: String = "",
              override var description: String = "",
              override var illustrations: String = ""
) : GVLMapItem(id, name), LegalContent
