/*
 * Records whether the app is visible and notifies the visibility listeners, creating the shared
 * visibility repository on first use.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.AppVisibilityRepository
import com.raltatia.Command
import com.raltatia.ServiceLocator

data class SetAppVisibilityCommand(val serviceLocator: ServiceLocator, val appVisible: Boolean) : Command {
    override fun run() {
        if (serviceLocator.appVisibilityRepository == null) {
            serviceLocator.appVisibilityRepository = AppVisibilityRepository()
        }
        serviceLocator.appVisibilityRepository
            ?.apply {
                this.visible = appVisible
                // This command only ever sets foregrounded or backgrounded to true and never
                // clears either one.
                if (appVisible) {
                    foregrounded = true
                    // Listeners are walked while holding the lock on the listener collection
                    // itself, so each callback runs under that lock.
                    synchronized(listeners) {
                        listeners.forEach {
                            it.onForeground()
                        }
                    }
                } else {
                    backgrounded = true
                    synchronized(listeners) {
                        listeners.forEach {
                            it.onBackground()
                        }
                    }
                }
            }
            ?: throw UninitializedPropertyAccessException("lateinit property _appVisibilityRepository has not been initialized")
    }
}
