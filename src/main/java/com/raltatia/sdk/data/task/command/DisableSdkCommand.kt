/*
 * Turns the SDK off by saving the disabled flag and marking state changed, then always stops all
 * monitoring.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.Command
import com.raltatia.ServiceLocator

class DisableSdkCommand(val serviceLocator: ServiceLocator) : Command {
    override fun run() {
        serviceLocator.configRepository().setEnabled(false)
        serviceLocator.sdkState().markChanged()
        StopMonitoringCommand(serviceLocator).run()
    }
}
