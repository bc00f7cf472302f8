/*
 * Keeps TCData callbacks keyed by increasing listener id and calls them all on execute.
 */
package com.inmobi.cmp.core.cmpapi

import com.inmobi.cmp.core.model.TCData

internal class EventListenerQueue {
    private val eventQueue: MutableMap<Int, (TCData, success: Boolean) -> Unit> = mutableMapOf()
    var queueNumber: Int = 0

    /**
     * Returns the id before incrementing, so the first add gets 0 and the next gets 1.
     */
    fun add(tcDataCallback: (TCData, success: Boolean) -> Unit): Int =
           queueNumber.also {
               eventQueue[queueNumber] = tcDataCallback
               queueNumber++
           }


    fun remove(listenerId: Int) {
        eventQueue.remove(listenerId)
    }

    fun clear() {
        queueNumber = 0
        eventQueue.clear()
    }

    fun size(): Int = eventQueue.size

    /**
     * Each callback gets a new TCData built from just its listener id, with success true.
     */
    fun execute() {
        eventQueue.forEach { mapEntry ->
            mapEntry.value.invoke(
                TCData(listenerId = mapEntry.key),
                true
            )
        }
    }
}
