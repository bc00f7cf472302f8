/*
 * Holds shared text constants and a helper that appends a count and a noun to a label.
 */
package com.inmobi.cmp.core.util

import java.util.Locale

object StringUtils {
    const val EMPTY = ""
    const val BREAK_LINE = "\n"
    const val SPACE = " "
    const val BULLET_POINT = "* %s"
    const val TEXT_ITEM_FORMAT = "• %s."
    const val UTF_8 = "utf-8"
    const val JSON_EXT = ".json"
    const val EMPTY_JSON = "{}"

    fun counterFormat(name: String, counter: Int?, noun: String): CharSequence {
        // A null counter returns the name unchanged; for example "Vendors", 3, "Items" gives
        // "Vendors (3 items)".
        counter ?: return name
        return "$name ($counter ${noun.lowercase(Locale.ROOT)})"
    }
}
