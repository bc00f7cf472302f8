package com.pelmelix.m2sdk.data_collection

import android.content.Context
import com.pelmelix.m2sdk.business.repositories.DeviceRepository
import com.pelmelix.m2sdk.configuration.M2InternalConfiguration
import com.pelmelix.m2sdk.core.SdkSettingKey
import com.pelmelix.m2sdk.core.setup.M2SDKOpsReceiver
import com.pelmelix.m2sdk.coroutines.runLockedTransmission
import com.pelmelix.m2sdk.external.M2SDK
import com.pelmelix.m2sdk.logger.M2SDKLogger
import com.pelmelix.m2sdk.network.HttpClientFactory
import com.pelmelix.m2sdk.utils.FirebaseAnalyticsEvents
import kotlinx.coroutines.sync.Mutex
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Internal SDK class designed to organize all of the operations that have to do with a DataWipe
 */
internal class DataWipeOrchestrator private constructor () : KoinComponent {
    companion object {
        private var _instance: DataWipeOrchestrator? = null
        /**
         * The null check and the assignment are not synchronized, so two threads calling this at
         * the same time can each build an instance.
         */
        private val instance: DataWipeOrchestrator
            get() {
                if (_instance == null) {
                    _instance = DataWipeOrchestrator()
                    return _instance!!
                }
                return _instance!!
            }

        /**
         * Internal SDK function used to actually Mark for TALD
         */
        fun markToBeForgotten(context: Context) = instance.markToBeForgotten(context)

        /**
         * Internal SDK function to actually execute a TALD
         */
        fun executeDataWipeAndForget(context: Context) = instance.executeDataWipeAndForget(context)
    }

    // region Constants
    private val LOG_TAG : String = "DataWipeOrchestrator"
    private val LOG_FILE : String = "DataWipe"

    // endregion

    // region Injected Dependencies
    private val deviceRepository: DeviceRepository by inject()
    private val m2SDKOpsReceiver: M2SDKOpsReceiver by inject()

    // endregion

    // region Private Properties
    private val wipeLogger = M2SDKLogger.getLogger(LOG_FILE)
    private val wipeSyncMutex = Mutex()
    // endregion

    // region Internal Functions
    /**
     * Deletes all local SDK data, including the device prefs and the stored settings.
     */
    internal fun wipeLocal(context: Context) {
        FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_local_wipe")
        deviceRepository.wipeSyncDevicePrefs()

        val internalConfiguration = M2InternalConfiguration.Instance()
        // Clearing the data store also removes the wipe flags set in markToBeForgotten.
        internalConfiguration.dataStore.clear()

        m2SDKOpsReceiver.wipeAll(context)

        m2SDKOpsReceiver.wipeAll(context)
    }

    /**
     * Sends a request to wipe this device's data on the server, if a server wipe is needed and the device has been synced.
     * Otherwise the server wipe is marked as no longer needed.
     */
    internal suspend fun wipeServer(context: Context) {
        wipeLogger.i(LOG_TAG, "Wiping server data...")

        val internalConfiguration = M2InternalConfiguration.Instance()

        // A server request is made only when a wipe is pending and the device has been synced; in
        // every other case the pending flag is cleared without any request.
        if (internalConfiguration.isServerWipeNeeded() && deviceRepository.isDeviceSynced()) {
            val serverWipeApiClient = ServerWipeApiClient(HttpClientFactory())
            serverWipeApiClient.postServerWipeRequest(
                deviceInfo = deviceRepository.getDeviceInfo(),
                wipeLogger = wipeLogger,
                context = context
            )
        } else {
            FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_request_no_need")
            // Clearing the flag here means a later wipe on this device skips the server step until
            // markToBeForgotten sets it again.
            M2InternalConfiguration.Instance().setServerWipeNeeded(false)
        }
    }

    /**
     * Runs the server and local wipe while holding the wipe mutex.
     */
    internal fun executeDataWipeAndForget(context: Context) {
        wipeLogger.i(LOG_TAG, "executing DataWipeAndForget()")
        // The mutex keeps two wipes from overlapping, and the call returns right away without
        // waiting for the wipe to finish.
        wipeSyncMutex.runLockedTransmission {
            // The server wipe runs first, because it reads the device info and the wipe flag that
            // wipeLocal then deletes.
            wipeServer(context)
            wipeLocal(context)
        }
    }

    /**
     * Turns OFF data collection, marks the SDK data for wipe and forget and executes the wipe.
     */
    internal fun markToBeForgotten(context: Context) {
        // Collection is turned off before the data is marked for wipe, so no new data is collected
        // while the wipe runs.
        M2SDK.turnOffDataCollection(context)
        val internalConfiguration = M2InternalConfiguration.Instance()
        M2SDKLogger.logThread("M2SDK_STARTUP", "M2InternalConfiguration \n\tsetSDKDataWipeAndForget")
        internalConfiguration.dataStore.set(SdkSettingKey.SDK_DATA_WIPE_AND_FORGET, true)
        M2SDKLogger.logThread("M2SDK_STARTUP", "M2InternalConfiguration \n\tsetSDKLocalDataNeedsWipe()")
        internalConfiguration.dataStore.set(SdkSettingKey.SDK_LOCAL_DATA_NEEDS_WIPE, true)
        // All three flags are set before the wipe starts, so wipeServer sees a pending server
        // wipe.
        internalConfiguration.setServerWipeNeeded(true)

        FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_executed")

        executeDataWipeAndForget(context)
    }

    // endregion
}
