/*
 * Cancels the first stored task whose name equals taskName; if none matches nothing happens, and
 * later tasks with the same name are left alone.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.Command
import com.raltatia.SdkHolder
import com.raltatia.ServiceLocator

data class StopTaskCommand(val serviceLocator: ServiceLocator, val taskName: String) : Command {
    override fun run() {
        // Tasks are read from the global SDK instance, not from the locator passed in.
        SdkHolder.instance.taskRepo().all()
            .firstOrNull { it.name == taskName }
            .apply {
                if (null != this) {
                    serviceLocator.taskScheduler().cancel(this)
                }
            }
    }
}
