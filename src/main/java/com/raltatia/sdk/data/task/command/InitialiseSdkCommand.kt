/*
 * Starts SDK initialisation with the given API key, in a fixed order: mark init as begun, fetch
 * the client id, then run the internal initialisation.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.Command
import com.raltatia.ServiceLocator
import com.raltatia.sdk.domain.RaltatiaSdk
import com.raltatia.sdk.domain.RaltatiaSdkInternal

data class InitialiseSdkCommand(val serviceLocator: ServiceLocator, val apiKey: String) : Command {
    override fun run() {
        val ctx = serviceLocator.application()
        serviceLocator.sdkState().beginInit()
        RaltatiaSdk.getClientId(ctx)
        RaltatiaSdkInternal.initialiseInternal(ctx, apiKey)
    }
}
