/*
 * Fetches the SDK configuration from the back-end and hands it to ConfigInitialiser.
 * updateBackConfig builds a request URL from device, app and network details, adding location only
 * with consent. updateConfig then sends that URL with client credential headers through a
 * Downloader made by the NetworkFactory. Results come back through onDownloadResult, which passes
 * downloaded bytes to the initialiser as text, records a not-modified answer as a new config time,
 * and reports failures to the listener held by the initialiser.
 */
package com.raltatia.sdk.domain

import android.os.Build
import com.raltatia.ConfigRepository
import com.raltatia.DownloadResult
import com.raltatia.Endpoints
import com.raltatia.NetworkFactory
import com.raltatia.SecureInfoRepository
import com.raltatia.sdk.data.task.dependencies.Dependency
import com.raltatia.sdk.domain.network.Downloader
import com.raltatia.sdk.domain.task.ConfigInitialiser
import java.math.RoundingMode
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class ConfigUpdater(
    private val configRepository: ConfigRepository,
    private val secureInfoRepository: SecureInfoRepository,
    private val configInitialiser: ConfigInitialiser,
    private val endpoints: Endpoints,
    networkFactory: NetworkFactory
) : Downloader.OnDownloadProgressListener {

    private val downloader = networkFactory.createDownloader()

    /**
     * Delegates to ConfigInitialiser, so setting it here replaces the initialiser's own listener.
     */
    var onUpdatedListener: ConfigInitialiser.OnConfigUpdatedListener?
        get() = configInitialiser.onConfigUpdatedListener
        set(onConfigUpdatedListener) {
            configInitialiser.onConfigUpdatedListener = onConfigUpdatedListener
        }

    private fun downloadSuccess(downloadResult: DownloadResult.DownloadSuccess) {
        // Kotlin's String(ByteArray) decodes the body as UTF-8.
        val configResponse = String(downloadResult.data)

        configInitialiser.updateConfig(configResponse)
    }

    private fun updateConfig(fullUrl: String) {
        // Skips the request entirely when the initialiser says no config is needed, so no listener
        // is attached.
        if (!configInitialiser.shouldInitialiseConfig) return

        // Without stored credentials nothing is requested, whatever URL was built.
        val apiCredentials = secureInfoRepository.getApiSecret() ?: return
        // Registered only around the download call and detached after it returns.
        downloader.setListener(this)

        val apiHeaders =
            hashMapOf(
                "X-CLIENT-ID" to apiCredentials.clientId,
                "X-CLIENT-SECRET" to apiCredentials.clientSecret,
                "Accept" to "application/json; version=1.0"
            )

        downloader.download(fullUrl, apiHeaders, 0)

        downloader.setListener(null)
    }

    override fun onDownloadProgress(totalBytesDownloaded: Int, maxDownloadSize: Int) {}

    override fun onDownloadResult(result: DownloadResult) {
        // Every result, including errors, is dropped when the repository forbids updates, so the
        // listener hears nothing.
        if (!configRepository.canUpdateConfig()) return

        when (result) {
            is DownloadResult.DownloadSuccess -> downloadSuccess(result)
            DownloadResult.NotModified -> {
                // A not-modified reply still counts as a successful check and refreshes the last
                // config time.
                configInitialiser.updateLastConfigTime()
                onUpdatedListener?.onConfigNotModified()
            }
            DownloadResult.DownloadFailed -> onUpdatedListener?.onConfigUpdateError(result)
            is DownloadResult.DownloadException ->
                onUpdatedListener?.onConfigUpdateError(result)
        }
    }

    fun updateBackConfig() {
        val fullUrl = if (endpoints.secureInfoRepository.getApiSecret() != null) {
            // LinkedHashMap keeps insertion order, so parameters appear in the URL in the order
            // set below; values may be null.
            val queryParams = LinkedHashMap<String, String?>()
            queryParams["dc_vrs_code"] = endpoints.dcVersionCode
            queryParams["android_sdk"] = endpoints.deviceSdk.sdkInt.toString()
            // Only the model is URL-encoded; the other values are appended as they are.
            queryParams["model"] = URLEncoder.encode(Build.MODEL, "UTF-8")
            val appInfo = endpoints.appInfo
            // A blank package name is filled from the context and written back into the shared
            // appInfo.
            if (appInfo.packageName.isBlank()) {
                appInfo.packageName = appInfo.context.packageName
            }
            queryParams["package_name"] = appInfo.packageName
            queryParams["android_target_sdk"] = endpoints.appInfo.targetSdkVersion().toString()
            queryParams["client_vrs_code"] = endpoints.appInfo.versionCode().toString()
            queryParams["app_vrs_code"] = endpoints.appInfo.versionCode().toString()
            queryParams["network_id_sim"] = endpoints.telephony.getNetworkIdSim()
            queryParams["network_id"] = endpoints.telephony.getNetworkId()
            queryParams["sdk_generation"] = 4.toString()
            if (endpoints.configRepository.hasConfig()) {
                queryParams["config_hash"] = endpoints.configRepository.getConfig().configHash
            }
            // Device id time and coordinates are sent only when consent is held.
            if (endpoints.consentRepository.hasConsent()) {
                val location = endpoints.locationRepository.getLastLocation()
                queryParams["device_id_time"] = endpoints.deviceIdRepository.getDeviceIdTime()
                if (location.isValid()) {
                    // Locale.US forces '.' as separator; with RoundingMode.DOWN values are cut
                    // toward zero to four decimals, e.g. 51.507351 gives "51.5073" and -0.127758
                    // gives "-0.1277".
                    val format = DecimalFormat("#.####", DecimalFormatSymbols(Locale.US))
                    format.roundingMode = RoundingMode.DOWN
                    queryParams["lat"] = format.format(location.latitude)
                    queryParams["lng"] = format.format(location.longitude)
                }
            }
            queryParams["exoplayer_version"] =
                endpoints.dependencyVersion.getVersion(Dependency.EXOPLAYER)
            queryParams["exoplayer_dash_available"] =
                (if (endpoints.dependencyAvailability.isAvailable(Dependency.EXOPLAYER_DASH)) 1 else 0).toString()

            // Parameters without a value are left out of the query
            val presentParams = queryParams.filterValues { it != null }

            StringBuilder().apply {
                append("${endpoints.secureInfoRepository.getApiSecret()?.baseUrl}/config/back")
                // The first parameter gets '?' and the rest '&', giving e.g.
                // ".../config/back?dc_vrs_code=12&android_sdk=33".
                var hasQuery = false
                for ((key, value) in presentParams) {
                    if (hasQuery) {
                        append("&")
                    } else {
                        append("?")
                        hasQuery = true
                    }
                    append("$key=$value")
                }
            }.toString()
        } else {
            ""
        }
        updateConfig(fullUrl)
    }
}
