/*
 * Pairs a service locator with a configuration JSON object as a data-class command.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.Command
import com.raltatia.ServiceLocator
import org.json.JSONObject

data class UpdateSdkConfigJsonCommand(val serviceLocator: ServiceLocator, val configJson: JSONObject) : Command {
    override fun run() {
        TODO("Not yet implemented")
    }
}
