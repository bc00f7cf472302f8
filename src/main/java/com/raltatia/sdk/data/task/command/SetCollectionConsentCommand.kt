/*
 * Stores the consent choice and marks state changed; monitoring is started or stopped to match the
 * choice only while the SDK is enabled.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.Command
import com.raltatia.ServiceLocator

data class SetCollectionConsentCommand(val serviceLocator: ServiceLocator, val consentGiven: Boolean) : Command {
    override fun run() {
        serviceLocator.consentStore().setConsent(consentGiven)
        serviceLocator.sdkState().markChanged()
        // With the SDK disabled, the choice is only saved and monitoring is left as it is.
        if (serviceLocator.configRepository().isEnabled()) {
            if (consentGiven) {
                StartMonitoringCommand(serviceLocator).run()
            } else {
                StopMonitoringCommand(serviceLocator).run()
            }
        }
    }
}
