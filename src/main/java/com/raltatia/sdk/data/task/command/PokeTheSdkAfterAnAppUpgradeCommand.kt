/*
 * After an app upgrade, runs SDK initialisation again with the stored API key, but only when
 * consent was given and a key exists.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.Command
import com.raltatia.ServiceLocator

class PokeTheSdkAfterAnAppUpgradeCommand(val serviceLocator: ServiceLocator) : Command {
    override fun run() {
        if (serviceLocator.upgradeState().upgraded) {
            // Init is marked as begun on any upgrade, even when the check below then skips
            // initialisation.
            serviceLocator.sdkState().beginInit()

            val secureInfo = serviceLocator.secureInfoRepository()

            val consented = serviceLocator.consentStore().hasConsent()
            val apiKey = secureInfo.apiKey()
            if (consented && apiKey != null) {
                InitialiseSdkCommand(serviceLocator, apiKey).run()
            }
        }
    }
}
