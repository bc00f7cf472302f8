/*
 * Performs pending data wipes in order: it creates the M2InternalConfiguration singleton if it is
 * absent, asks the orchestrator to wipe server data when the configuration says so, then wipes
 * local data only if it is flagged for wiping. The server-wipe check is repeated before the local
 * wipe, so the local wipe runs only once no server wipe is pending.
 */
package com.pelmelix.m2sdk.data_collection

import android.content.Context
import com.pelmelix.m2sdk.configuration.M2InternalConfiguration

internal class DataWipeCoroutine(private val orchestrator: DataWipeOrchestrator, private val context: Context) {

    suspend fun run() {
        // Do the server wipe if necessary
        if (M2InternalConfiguration.instance == null) {
            M2InternalConfiguration.instance = M2InternalConfiguration()
        }
        if (M2InternalConfiguration.instance!!.needsServerWipe()) {
            orchestrator.wipeServer(context)
        }

        // Do the local wipe if necessary
        if (M2InternalConfiguration.instance == null) {
            M2InternalConfiguration.instance = M2InternalConfiguration()
        }
        // A null flag counts as false.
        val sdkLocalDataNeedsWipe = M2InternalConfiguration.instance!!.sdkLocalDataNeedsWipe ?: false
        if (sdkLocalDataNeedsWipe) {
            if (M2InternalConfiguration.instance == null) {
                M2InternalConfiguration.instance = M2InternalConfiguration()
            }
            // The check is repeated after wipeServer, so the local wipe is held back until no
            // server wipe is reported as pending.
            if (!M2InternalConfiguration.instance!!.needsServerWipe()) {
                orchestrator.wipeLocal(context)
            }
        }
    }
}
