package com.inmobi.cmp.core.model.gvl

/**
 * A list entry that carries legal text: the id and name of the entry, its description and its
 * illustrations, shown together in the legal detail dialog.
 */
interface LegalContent {
    val id: Int
    val name: String
    var description: String
    var illustrations: String
}
