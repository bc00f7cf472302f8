/*
 * Turns the SDK on by saving the enabled flag and marking state changed.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.Command
import com.raltatia.ServiceLocator
import com.raltatia.sdk.domain.RaltatiaSdk

class EnableSdkCommand(val serviceLocator: ServiceLocator) : Command {
    override fun run() {
        serviceLocator.configRepository().setEnabled(true)
        serviceLocator.sdkState().markChanged()
        // Monitoring restarts only if data collection is enabled for the application; otherwise
        // the SDK is enabled but nothing starts.
        if (RaltatiaSdk.dataCollectionEnabled(serviceLocator.application())) {
            StartMonitoringCommand(serviceLocator).run()
        }
    }
}
