/*
 * Wraps integer ranges as a read-only List whose elements are the given ranges plus open-ended
 * ranges reaching down to Int.MIN_VALUE and up to Int.MAX_VALUE, for bucketing dBm values. Every
 * List member delegates to extendedList, built once at construction, not to the constructor list.
 * fromBoundaries turns ascending boundary values into adjacent ranges before wrapping them; gaps
 * between given ranges are not filled.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.cell.data.settings

import com.zalrobex.weplansdk.DbmRangeSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.util.Spliterator

/**
 * Duplicate ranges are dropped, keeping first-seen order, because associateBy keys each range by
 * itself.
 */
class DbmRanges(private val originalRangeList: List<IntRange> = emptyList()): List<IntRange> {

    // Adds ranges below the lowest and above the highest bound so that every Int value is covered
    private val extendedList = originalRangeList.associateBy { it }.values.toMutableList().let { list ->
        if (originalRangeList.isNotEmpty()) {
            // For example, ranges -100..-90 and -89..-80 get Int.MIN_VALUE..-101 inserted at index
            // 0; the guard stops min-1 from overflowing.
            val min = originalRangeList.minOf { it.first }
            if (min > Int.MIN_VALUE) {
                list.add(0, Int.MIN_VALUE..(min-1))
            }
            // The same example appends -79..Int.MAX_VALUE; the check stops max+1 from wrapping.
            val max = originalRangeList.maxOf { it.last }
            if (max < Int.MAX_VALUE) {
                list.add((max+1)..Int.MAX_VALUE)
            }
        } else {
            // With no input ranges the list holds only the default range from DbmRangeSettings.
            list.add(DbmRangeSettings.getDefaultRange())
        }
        list
    }

    override fun listIterator(): ListIterator<IntRange> {
        return extendedList.listIterator()
    }

    override fun listIterator(index: Int): ListIterator<IntRange> {
        return extendedList.listIterator(index)
    }

    override fun subList(fromIndex: Int, toIndex: Int): List<IntRange> {
        return extendedList.subList(fromIndex, toIndex)
    }

    override val size: Int
        get() = extendedList.size

    override fun contains(element: IntRange): Boolean {
        return extendedList.contains(element)
    }

    override fun containsAll(elements: Collection<IntRange>): Boolean {
        return extendedList.containsAll(elements)
    }

    override fun get(index: Int): IntRange {
        return extendedList[index]
    }

    override fun indexOf(element: IntRange): Int {
        return extendedList.indexOf(element)
    }

    override fun isEmpty(): Boolean {
        return extendedList.isEmpty()
    }

    override fun iterator(): Iterator<IntRange> {
        return extendedList.iterator()
    }

    override fun lastIndexOf(element: IntRange): Int {
        return extendedList.lastIndexOf(element)
    }

    override fun spliterator(): Spliterator<IntRange> {
        return extendedList.spliterator()
    }

    override fun toString(): String {
        return extendedList.toString()
    }

    companion object {
        private val gson: Gson = GsonBuilder().create()
        private val integerListType = object: TypeToken<List<Int>>(){}.type
        
        fun fromBoundaries(rangeElements: List<Int>): DbmRanges {

            val ranges = mutableListOf<IntRange>()

            // Each boundary opens a range ending one below the next, but the last pair includes
            // its end: -120, -100, -80 gives -120..-101 and -100..-80.
            for (index in 0 until rangeElements.size - 1) {
                ranges.add(
                    rangeElements[index]..
                            if (index == rangeElements.size - 2) rangeElements[index + 1]
                            else rangeElements[index + 1] - 1
                )
            }

            // One boundary -90 gives Int.MIN_VALUE..-91 and -90..Int.MAX_VALUE; an empty list
            // skips both branches, so the result holds only the default range.
            if (ranges.isEmpty() && rangeElements.size == 1) {
                val boundary = rangeElements.firstOrNull()
                boundary?.let {
                    if (it > Int.MIN_VALUE) {
                        ranges.add(Int.MIN_VALUE..(boundary - 1))
                    }
                    if (it < Int.MAX_VALUE) {
                        ranges.add(boundary..Int.MAX_VALUE)
                    }
                }
            }

            return DbmRanges(ranges)
        }
    }
}
