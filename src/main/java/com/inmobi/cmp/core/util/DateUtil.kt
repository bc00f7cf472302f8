/*
 * Parses date text with a given pattern and locale, and converts a span of epoch milliseconds into
 * whole days.
 */
package com.inmobi.cmp.core.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateUtil {
    private var defaultFormat = "yyyy-MM-dd'T'HH:mm:ss"

    fun convertStringToDate(
        dateString: String,
        format: String = defaultFormat,
        locale: Locale
    ): Date? {
        val simpleDateFormat = SimpleDateFormat(format, locale)
        return simpleDateFormat.parse(dateString)
    }

    /**
     * Truncates toward zero: 36 hours gives 1, and an end before the start gives zero or less.
     */
    fun getDaysDifference(startDate: Long, endDate: Long) =
        TimeUnit.MILLISECONDS.toDays(endDate - startDate)
}
