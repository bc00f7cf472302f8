package com.inmobi.cmp

/**
 * Entry point of the CMP; holds the callback the host app registers to hear about CMP errors.
 */
object ChoiceCmp {

    /**
     * Null until the host app sets one; errors are then not reported to it.
     */
    var callback: ChoiceCmpCallback? = null
}
