/*
 * Starts the registry monitors, then starts every monitor, then asks the service config to update.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.Command
import com.raltatia.SdkHolder
import com.raltatia.ServiceLocator

class StartMonitoringCommand(val serviceLocator: ServiceLocator) : Command {
    override fun run() {

        val monitoringRegistry = serviceLocator.monitoringRegistry()
        monitoringRegistry.apply {
            // Entries are walked while holding the registry's lock.
            synchronized(lock) {
                entries.forEach {
                    // Example: an entry with minApi 23 or higher starts only when tracking is
                    // allowed; an entry with minApi 21 always starts.
                    if (it.minApi >= 23) {
                        if (SdkHolder.instance.sdkFlags().isTrackingAllowed()) {
                            startMonitor(it.key)
                        }
                    } else {
                        startMonitor(it.key)
                    }
                }
            }
        }

        serviceLocator.monitors().forEach { it.start() }

        // refresh the service config
        serviceLocator.serviceConfig().updateConfig()
    }
}
