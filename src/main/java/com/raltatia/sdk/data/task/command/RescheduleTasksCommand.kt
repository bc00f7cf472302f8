/*
 * Hands straight off to the task scheduler's reschedule, with no checks of its own.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.Command
import com.raltatia.ServiceLocator

class RescheduleTasksCommand(val serviceLocator: ServiceLocator) : Command {
    override fun run() {
        serviceLocator.taskScheduler().reschedule()
    }
}
