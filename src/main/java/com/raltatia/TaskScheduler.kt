package com.raltatia

/**
 * Plans when the SDK's tasks run.
 */
interface TaskScheduler {
    /**
     * Plans every known task again from its schedule.
     */
    fun reschedule()
}
