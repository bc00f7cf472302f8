/*
 * Sends a server-side data wipe request for this device and clears the local wipe-pending flag
 * when the server's answer settles it. The GdprWipeApi service is built once, at construction,
 * from the WIPE endpoint with JSON serialization. postServerWipeRequest builds the request from
 * the device info, the config state holder and the app's package name, then acts on the HTTP
 * status. A matching 202 or any 400 clears the pending flag. A 500, a thrown error or any other
 * status leaves it set.
 */
package com.pelmelix.m2sdk.data_collection

import android.content.Context
import com.pelmelix.m2sdk.business.models.DeviceInfo
import com.pelmelix.m2sdk.configuration.ConfigManager
import com.pelmelix.m2sdk.logger.M2SDKLogger
import com.pelmelix.m2sdk.network.HttpClientFactory
import com.pelmelix.m2sdk.network.NetworkEndpoint
import com.pelmelix.m2sdk.network.SerializationFormat
import com.pelmelix.m2sdk.utils.FirebaseAnalyticsEvents

class ServerWipeApiClient(private val networkFactory: HttpClientFactory) {
    val wipeApi: GdprWipeApi = networkFactory.createService(
        networkFactory.createRetrofit(NetworkEndpoint.WIPE, SerializationFormat.JSON),
        GdprWipeApi::class.java
    )

    suspend fun postServerWipeRequest(
        deviceInfo: DeviceInfo,
        wipeLogger: M2SDKLogger,
        context: Context
    ) {
        FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_request")
        val configManager = ConfigManager.getInstance().getStateHolder()
        // Any Throwable is caught here and the response becomes null, so none of the status checks
        // below match. This includes the one thrown by m2uuid!! when the registration id is null.
        val response = try {
            wipeApi.requestWipe(
                wipePostObject(
                    deviceId = deviceInfo.deviceId,
                    registrationId = deviceInfo.m2uuid!!,
                    companyId = configManager.getCounter(),
                    reason = configManager.getLabel(),
                    packageName = context.packageName
                )
            )
        } catch (ex: Throwable) {
            wipeLogger.i("DataWipeOrchestrator", "Server wipe failed:$ex")
            ex.toString()
            null
        }
        if (response?.code() == 202) {
            if (response.body()?.operation != null) {
                // A 202 only counts as done when the returned operation names this device id,
                // compared as a string, and the same counter value that was sent as companyId.
                // Otherwise the pending flag stays set.
                if ((response.body() as ServerWipeResponse).operation!!.target == deviceInfo.deviceId.toString()
                    && (response.body() as ServerWipeResponse).operation!!.companyId == configManager.getCounter()
                ) {
                    // server wipe successful
                    ConfigManager.getInstance().setWipePending(false)
                    wipeLogger.i("DataWipeOrchestrator", "Server wipe success")
                    FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_202")
                } else {
                    //not_matching_company_or_deviceId
                    FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_202_no_match")
                }
            }
        }
        // A 400 clears the pending flag just as a matched 202 does; only the log text and the
        // event differ.
        if (response?.code() == 400) {
            ConfigManager.getInstance().setWipePending(false)
            wipeLogger.i("DataWipeOrchestrator", "Server wipe failed: 400")
            FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_400")
        }
        if (response?.code() == 500) {
            FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", "rtbf_server_500")
            wipeLogger.i("DataWipeOrchestrator", "Server wipe failed: 500")

        }
    }
}
