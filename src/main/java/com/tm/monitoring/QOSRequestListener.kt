package com.tm.monitoring

import androidx.annotation.Keep
import androidx.annotation.MainThread
import java.util.TreeMap

/**
 * QOS request listener.
 */
@Keep
interface QOSRequestListener {

    /**
     * Called when a QOS request completes.
     *
     * @param qosPerDay A tree-map of QOS breakdown for each day.
     */
    @MainThread
    fun onRequestFinished(qosPerDay: TreeMap<Long, QOSBreakdown>)

}
