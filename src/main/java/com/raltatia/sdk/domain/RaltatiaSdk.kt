package com.raltatia.sdk.domain

import android.app.Application
import android.content.Context
import com.raltatia.DeviceClock
import com.raltatia.RightToBeForgottenTask
import com.raltatia.SdkHolder
import com.raltatia.sdk.data.rtbf.RightToBeForgottenListener
import com.raltatia.sdk.data.task.TaskServiceInternal

object RaltatiaSdk {

    private const val TAG = "RaltatiaSdk"
    /**
     * Read once when the object is first used; every entry point that starts work checks this
     * flag.
     */
    private val canRunSdkOnThisApi = SdkHolder.get.sdkCompatibility().canRunSdk

    /**
     * Returns the current version of the SDK, e.g. 80.4.5
     *
     * @return String Version code
     */
    @JvmStatic val versionCode: String get() = "80.4.5"

    /**
     * Validates if the data collection consent has been granted by the user.
     *
     * @param context Context reference
     * @return Boolean If true, the SDK is free to run data collection tasks. If false, this means
     * that data collection is not allowed by the user.
     */
    @SuppressWarnings("WeakerAccess")
    @JvmStatic
    fun dataCollectionEnabled(context: Context): Boolean {
        val serviceLocator = SdkHolder.get
        // Each public entry point binds the application to the service locator before use, so any
        // of them can be the first call.
        serviceLocator.withApplication(context.applicationContext as Application)
        return serviceLocator
            .collectionConsentRepository()
            .isConsentGiven()
    }

    /**
     * Public identifier of the user.
     *
     * @param context Context reference
     * @return String identifier value
     */
    @SuppressWarnings("WeakerAccess")
    @JvmStatic
    fun getClientId(context: Context): String {
        val serviceLocator = SdkHolder.get
        serviceLocator.withApplication(context.applicationContext as Application)
        return serviceLocator
            .deviceIdRepository()
            .getDeviceIdTime()
    }

    /**
     * Initialises the SDK. Does nothing when the SDK cannot run on this API level.
     *
     * @param context context reference
     * @param clientKey client key used to initialise the SDK
     */
    @JvmStatic
    fun initialise(context: Context, clientKey: String) {
        if (canRunSdkOnThisApi) RaltatiaSdkInternal.initialiseInternal(context, clientKey)
    }

    /**
     * Whether this is the separate Android process that hosts the SDK components.
     *
     * @param context Context reference
     * @return true if this is the SDK's process. Otherwise, false.
     */
    @JvmStatic
    fun isSdkProcess(context: Context): Boolean {
        val serviceLocator = SdkHolder.get
        serviceLocator.withApplication(context.applicationContext as Application)

        // The SDK process is the app process name with the ":raltatia_sdk" suffix.
        return serviceLocator.processInfo().let { processInfo ->
            processInfo.currentProcessName() == processInfo.appProcessName() + ":raltatia_sdk"
        }
    }

    /**
     * Requests deletion of all data associated with the current client identifier. The result is
     * reported to the listener, and data collection is stopped afterwards.
     */
    @JvmStatic
    fun requestToForgetCurrentUser(context: Context, listener: RightToBeForgottenListener) {
        // On an unsupported API level nothing was ever collected, so the listener is told at once
        // that the request succeeded.
        if (canRunSdkOnThisApi.not()) listener.onResult(true)
        else {
            val application = context.applicationContext as Application
            val serviceLocator = SdkHolder.get
            serviceLocator.withApplication(application)

            with(serviceLocator) {
                val deviceIdTime = deviceIdRepository().getDeviceIdTime()
                val packageName = context.packageName
                val time = DeviceClock.getTime(context)

                val api = rightToBeForgottenApi
                val apiSecret = api.secureInfoRepository.getApiSecret()
                // Missing credentials become empty strings; the task is still queued with them.
                val baseUrl = apiSecret?.baseUrl ?: ""
                val clientId = apiSecret?.clientId ?: ""
                val clientSecret = apiSecret?.clientSecret ?: ""

                // The deletion runs on the executor, so the listener is called later, while
                // collection is stopped right away below.
                api.executor.execute(
                    RightToBeForgottenTask(
                        api,
                        deviceIdTime,
                        clientId,
                        clientSecret,
                        packageName,
                        time,
                        "80.4.5",
                        baseUrl,
                        listener
                    )
                )
            }

            stopDataCollection(context)
        }
    }

    /**
     * Signals the user has provided the necessary consent and permissions for the SDK to start
     * collecting data.
     *
     * @param context Context reference
     */
    @JvmStatic
    fun startDataCollection(context: Context) {
        if (canRunSdkOnThisApi) {
            SdkHolder.get.withApplication(context.applicationContext as Application)
            // The result of this call is not used.
            RaltatiaSdkInternal.isSdkEnabled()
            // Consent already given means collection is already running, so the consent update is
            // not sent again.
            if (dataCollectionEnabled(context)) return

            TaskServiceInternal.updateCollectionConsent(context, true)
        }
    }

    /**
     * Revokes the data collection consent. Once the consent has been revoked, no data will be
     * collected by the Raltatia SDK until it is enabled again.
     *
     * @param context Context reference
     * @see [startDataCollection].
     */
    @JvmStatic
    fun stopDataCollection(context: Context) {
        if (canRunSdkOnThisApi) {
            SdkHolder.get.withApplication(context.applicationContext as Application)
            // Without consent there is nothing to stop, so no update is sent.
            if (!dataCollectionEnabled(context)) return

            TaskServiceInternal.updateCollectionConsent(context, false)
        }
    }
}
