/*
 * Builds a task and hands it to the scheduler. The task comes from the first config template whose
 * type matches taskType; if there is none, a custom task is built around the named job. Either way
 * the command's schedule replaces the task's own, and a non-blank taskNameOverride renames the
 * task and removes its triggers. If no template matches and jobName is empty, only a log line is
 * written and nothing is scheduled.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.Command
import com.raltatia.JobConfig
import com.raltatia.ServiceLocator
import com.raltatia.Task
import com.raltatia.TaskFactory
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.data.trigger.TriggerType
import com.raltatia.sdk.domain.schedule.Schedule

data class ScheduleTaskCommand(
    val serviceLocator: ServiceLocator,
    val id: Long,
    val taskType: String,
    val jobName: String,
    val schedule: Schedule,
    val taskNameOverride: String
) : Command {

    override fun run() {
        // Creates the shared task factory on first use and stores it on the locator, so later
        // commands reuse it.
        if (serviceLocator.taskFactory == null) {
            serviceLocator.taskFactory = TaskFactory(serviceLocator)
        }
        val taskFactory = serviceLocator.taskFactory
            ?: throw UninitializedPropertyAccessException("lateinit property _taskFactory has not been initialized")

        val id = id
        val taskType = taskType
        val jobName = jobName
        val schedule = schedule

        // get the config for it
        taskFactory.serviceLocator.configRepository().refresh()
        // Only the first template whose type equals taskType is built; any later template with the
        // same type is ignored.
        var task = taskFactory.serviceLocator.configRepository().current().tasks.templates.filter {
            it.type == taskType
        }.firstOrNull()?.let {
            taskFactory.serviceLocator.taskRegistry().build(it)
        }
        // Example: an unknown taskType with an empty jobName gives a log entry and a null result,
        // so the chain below schedules nothing.
        if (task == null && jobName.isEmpty()) {
            taskFactory.serviceLocator.logger().log("Trying to get a custom taskType with no job specified. taskType:$taskType jobName:$jobName")
            null
        } else {
            if (null == task) {
                val name = taskFactory.idFor(jobName)
                task = Task(
                    id = id,
                    name = name,
                    description = "",
                    schedule = schedule,
                    startTriggers = taskFactory.conditionsFor(TriggerType.SCREEN_ON),
                    stopTriggers = taskFactory.conditionsFor(TriggerType.SCREEN_OFF),
                    taskTriggers = JobType.fromName(jobName)?.let {
                        // An unrecognised jobName leaves taskTriggers empty, but the task is still
                        // built with screen-on start and screen-off stop conditions.
                        taskFactory.serviceLocator.taskTriggers().create(it, taskFactory.idFor(jobName))
                    }?.let {
                        arrayListOf(it)
                    } ?: emptyList<JobConfig>(),
                    tag = "",
                    taskRepository = taskFactory.serviceLocator.taskRepository(),
                    networkInfoProvider = taskFactory.serviceLocator.networkInfoProvider(),
                    consentStore = taskFactory.serviceLocator.consentStore(),
                    deviceInfo = taskFactory.serviceLocator.deviceInfoProvider(),
                    taskData = taskFactory.serviceLocator.taskStateStore(),
                    schedulerSettings = taskFactory.serviceLocator.schedulerSettings(),
                    configRepository = taskFactory.serviceLocator.configRepository(),
                    isStarted = false,
                    isFinished = false
                )
            }
            task?.copy(schedule = schedule) ?: null
        }?.let {
            // Example: the override "nightly" gives a task named nightly with no start or stop
            // triggers and isStarted false; a blank override keeps the task as it is.
            if (!taskNameOverride.isBlank()) {
                it.copy(
                    name = taskNameOverride,
                    startTriggers = emptyList(),
                    stopTriggers = emptyList(),
                    isStarted = false
                )
            } else {
                it
            }
        }?.let {
            serviceLocator.taskScheduler().schedule(it)
        }
    }
}
