/*
 * Shuts down all SDK activity: suspends and empties the scheduler, stops every registry monitor,
 * marks state changed and stops every monitor.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.Command
import com.raltatia.ServiceLocator

class StopMonitoringCommand(val serviceLocator: ServiceLocator) : Command {
    override fun run() {
        // cancel all pending jobs
        val taskScheduler = serviceLocator.taskScheduler()
        taskScheduler.apply {
            // The scheduler is suspended before anything is cancelled; each active task is then
            // both cancelled and removed from the executor.
            setSuspended(true)
            taskRepository.activeTasks().forEach {
                executor.cancel(it)
                executor.remove(it)
            }
            jobs.cancelAll()
            alarms.cancelAll()
            workers.clear()
        }

        val monitoringRegistry = serviceLocator.monitoringRegistry()
        monitoringRegistry.apply {
            synchronized(lock) {
                // Unlike the start command, every entry is stopped whatever its minApi or tracking
                // setting.
                entries.forEach { stopMonitor(it.key) }
            }
        }
        serviceLocator.sdkState().markChanged()
        serviceLocator.monitors().forEach { it.stop() }
    }
}
