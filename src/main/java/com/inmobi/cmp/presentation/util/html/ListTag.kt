/*
 * Builds HTML list items as spans on an Editable: opening an item places this tag as a zero-width
 * marker at the end of the text, and closing it swaps the marker for the subclass's replacement
 * spans over everything appended since.
 */
package com.inmobi.cmp.presentation.util.html

import android.text.Editable
import android.text.Spanned
import android.text.style.BulletSpan

abstract class ListTag {
    /**
     * Bullets get a 10 px gap; list items indent twice that, 20 px.
     */
    protected val indentPx = 10
    protected val listItemIndentPx = indentPx * 2
    protected val bulletSpan = BulletSpan(indentPx)

    protected abstract fun getReplaces(text: Editable?, indentation: Int): Array<Any>

    fun closeItem(text: Editable, indentation: Int) {
        addBreakLine(text)
        val last = getLast(text)
        val start = text.getSpanStart(last)
        text.removeSpan(last)
        // An item with no text gets no spans; only its marker is removed.
        if (start != text.length) {
            val replaces = getReplaces(text, indentation)
            for (replace in replaces) {
                text.setSpan(replace, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    open fun openItem(text: Editable) {
        addBreakLine(text)
        text.setSpan(this, text.length, text.length, Spanned.SPAN_MARK_MARK)
    }

    private fun addBreakLine(text: Editable) {
        // Starts each item on a new line without doubling an existing break or adding one to empty
        // text.
        if (text.isNotEmpty() && text[text.length - 1] != '\n') text.append("\n")
    }

    private fun getLast(text: Spanned): ListTag? {
        val listTags = text.getSpans(0, text.length, ListTag::class.java)
        return if (listTags.isEmpty()) null else listTags[listTags.size - 1]
    }
}
