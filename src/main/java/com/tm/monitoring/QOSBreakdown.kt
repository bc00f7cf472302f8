package com.tm.monitoring

import androidx.annotation.Keep

/**
 * This class represents a QOS breakdown for a day.
 *
 * @property timeFullService The total time spent in full service.
 *
 * @property timeLimitedService The total time spent in limited service.
 *
 * @property timeNoService The total time spent in no service.
 *
 * @property totalTime The total time covered by this breakdown.
 */
@Keep
data class QOSBreakdown(val timeFullService: Long = 0L,
                        val timeLimitedService: Long = 0L,
                        val timeNoService: Long = 0L,
                        val totalTime: Long = 0L)
