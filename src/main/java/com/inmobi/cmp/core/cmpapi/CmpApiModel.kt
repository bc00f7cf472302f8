/*
 * Process-wide holder of the CMP API state: identifiers, consent model and string, status flags
 * and the event listener queue.
 */
package com.inmobi.cmp.core.cmpapi

import com.inmobi.cmp.core.cmpapi.status.CmpStatus
import com.inmobi.cmp.core.cmpapi.status.DisplayStatus
import com.inmobi.cmp.core.cmpapi.status.EventStatus
import com.inmobi.cmp.core.model.TCModel

internal object CmpApiModel {
    val eventQueue: EventListenerQueue = EventListenerQueue()
    var cmpStatus: CmpStatus
    const val apiVersion: String = "2"
    const val tcfPolicyVersion: Int = 2
    var cmpId: Int? = null
    var cmpVersion: Int? = null
    var gdprApplies: Boolean? = null
    var eventStatus: EventStatus? = null
    var tcModel: TCModel? = null
    var tcString: String? = null
    var disabled: Boolean = false
    var displayStatus: DisplayStatus

    init {
        cmpStatus = CmpStatus.LOADING
        displayStatus = DisplayStatus.HIDDEN
    }

    /**
     * Restores every mutable field to its starting value and clears the queue, which also restarts
     * listener ids at 0; the two version constants are unaffected.
     */
    fun reset() {
        cmpId = null
        cmpVersion = null
        eventStatus = null
        gdprApplies = null
        tcModel = null
        tcString = null
        cmpStatus = CmpStatus.LOADING
        disabled = false
        displayStatus = DisplayStatus.HIDDEN
        eventQueue.clear()
    }
}
