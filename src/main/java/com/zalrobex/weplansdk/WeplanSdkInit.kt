/*
 * Sets up and gates the SDK start: a builder chain yields an SdkInitializer whose initialize()
 * validates credentials asynchronously, saves an enabled flag and starts the heartbeat, then
 * either starts SdkReceiver or reports a WeplanSdkError. Listeners in the shared initCallbacks
 * list hear of success or failure on the main looper. The object also exposes checks for OS
 * version, country, location and background-location conditions, notification availability and
 * security patch level. It also has helpers that recognise the SDK process by name and toggle the
 * "sdk_enabled" preference. State is process-wide: the callback list, internalUseFlag and a cached
 * security-patch result.
 */
package com.zalrobex.weplansdk

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.telephony.TelephonyManager
import android.util.Log
import com.zalrobex.sdk.core.R
import com.zalrobex.sdk.core.broadcast.receiver.HeartbeatReceiver
import com.zalrobex.sdk.core.broadcast.receiver.SdkReceiver
import com.zalrobex.sdk.core.domain.notification.controller.SdkNotificationKind
import com.zalrobex.sdk.core.permissions.model.SdkPermission
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.sdk.profile.PartnerNotification
import com.zalrobex.sdk.profile.SdkPartnerProfile
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.date.WeplanDateUtils

object WeplanSdkInit {

    /**
     * Preferences are resolved on every call from Disabler for the given context, and isEnabled
     * and setSdkEnabled both go through it, so the "sdk_enabled" key lives in whatever store
     * Disabler supplies.
     */
    private val preferencesProvider: (Context) -> LocalPreferences = { context ->
        Disabler.get(context).getLocalPreferences()
    }

    /**
     * Set only by isSdkProcess when called with internalUse = false; once true it stays true for
     * the process and makes canRunInProcess accept a custom Application class.
     */
    private var internalUseFlag = false
    /**
     * Shared by addCallback, addSdkInitListener and removeSdkInitListener; addCallback appends
     * without the contains check that addSdkInitListener uses, so a listener added through both is
     * called twice.
     */
    private val initCallbacks: MutableList<WeplanSdkCallback> = ArrayList()


    /**
     * Only InvalidCredentials gets a tailored text naming the package and clientId; other errors
     * use their own message, or "Unknown" when it is null.
     */
    private fun buildErrorMessage(error: WeplanSdkError, context: Context, clientId: String): String {
        return if(error == WeplanSdkError.InvalidCredentials) {
            "Credentials not valid. Please ensure ${context.applicationInfo.packageName} is registered in our portal, with " +
                    "its own clientId/clientSecret\n - ClientId used: $clientId"
        } else {
            error.message ?: "Unknown"
        }
    }

    /**
     * Last stage of the builder; it holds the credentials until initialize() runs the checks.
     */
    class SdkInitializer(private val context: Context, private val clientId: String, private val clientSecret: String) {

        private fun initSdkAsync() {
            // Both outcomes are lambdas given to the credentials repository: the first receives
            // the validation result, the second runs when the check itself fails and reports
            // CredentialsCheckError.
            Disabler.get(context).getCredentialsRepository().validateCredentials(clientId, clientSecret,
                { isValidCredentials ->
                    setSdkEnabled(context, true)
                    HeartbeatReceiver.start(context)

                    // Branches are tried in order and the first match wins, so SdkReceiver.start
                    // is reached only when credentials, the U restriction, OS version and country
                    // all pass and hasLocationAccess is true. The branches after it only run when
                    // hasLocationAccess is false. Example: with background conditions available,
                    // no location permission and location not optional, the result is
                    // MissingBackgroundLocationAccess.
                    when {
                        isValidCredentials.not() -> notifySdkInitError(context, clientId, WeplanSdkError.InvalidCredentials)
                        isRestrictedOnU() -> notifySdkInitError(context, clientId, WeplanSdkError.BackgroundLocationNotAvailable)
                        isValidOsVersion(context).not() -> notifySdkInitError(context, clientId, WeplanSdkError.InvalidOsVersion)
                        isValidCountry(context).not() -> notifySdkInitError(context, clientId, WeplanSdkError.InvalidCountry)
                        hasLocationAccess() -> SdkReceiver.start(context)
                        areBackgroundLocationConditionsAvailable(context).not() -> notifySdkInitError(context, clientId, WeplanSdkError.BackgroundLocationNotAvailable)
                        hasBackgroundLocationAccess().not() -> notifySdkInitError(context, clientId, WeplanSdkError.MissingBackgroundLocationAccess)
                        hasBasicLocationAccess().not() -> notifySdkInitError(context, clientId, WeplanSdkError.MissingLocationAccess)
                        else -> {} // noop
                    }

                },
                { notifySdkInitError(context, clientId, WeplanSdkError.CredentialsCheckError) }
            )
        }

        /**
         * True only when OSVersionUtils reports U or later, the app targets SDK 34 or higher, and
         * neither the foreground-service nor the background-location permission is granted;
         * isValidOsVersion repeats this same condition.
         */
        private fun isRestrictedOnU(): Boolean {
            return OSVersionUtils.isGreaterOrEqualThanU()
                    && DeviceStateProvider.getTargetSdkVersion(context) >= 34
                    && DeviceStateProvider.getPermissionStatus(context).hasForegroundServicePermission().not()
                    && DeviceStateProvider.getPermissionStatus(context).hasBackgroundLocationPermission().not()
        }

        private fun hasBasicLocationAccess(): Boolean {
            return DeviceStateProvider.getPermissionStatus(context).hasLocationPermission()
        }

        private fun hasBackgroundLocationAccess(): Boolean {
            // Backed by hasLocationUsageAccess, which initSdkAsync treats as the
            // background-location check.
            return DeviceStateProvider.getPermissionStatus(context).hasLocationUsageAccess()
        }

        /**
         * Kotlin binds && tighter than ||, so this reads ((basic || background) &&
         * conditionsAvailable) || locationOptional; when NetworkRestrictions marks location
         * optional, the result is true with no permission at all.
         */
        private fun hasLocationAccess(): Boolean {
            return (hasBasicLocationAccess() || hasBackgroundLocationAccess())
                && areBackgroundLocationConditionsAvailable(context) || NetworkRestrictions(context).isLocationOptional()
        }

        /**
         * Exceptions thrown synchronously here are logged and swallowed; the outcome of the
         * credential check arrives later through the lambdas in initSdkAsync.
         */
        fun initialize() {
            try {
                // A custom Application class only triggers a log warning, and initialization
                // continues either way.
                if(canRunInProcess(context).not()) {
                    showCustomAppWarning(context)
                }

                initSdkAsync()
            } catch (e: Exception) {
                SdkLogTag.error("Error initializing Sdk", e)
            }
        }

        /**
         * Returns the same initializer so calls can be chained before initialize(); the callback
         * joins the object-wide list, so it also hears notifications triggered by any other
         * initializer.
         */
        fun addCallback(callback: WeplanSdkCallback) : SdkInitializer {
            initCallbacks.add(callback)
            return this
        }

        private fun showCustomAppWarning(context: Context) {
            val appClass = context.applicationContext.javaClass.simpleName
            // The logged sample tells integrators to guard their Application.onCreate with
            // isSdkProcess.
            Log.w("WeplanSdk", "Custom Application class detected ($appClass)." +
                " Weplan Sdk runs in a separated process. Encapsulate code in $appClass like example below" +
                " to ensure the code is executed only in ${context.applicationInfo.packageName} process:\n" +
                "/* Example Code in Kotlin */\n" +
                "class $appClass : Application() {\n\n" +
                "  override fun onCreate() {\n" +
                "    super.onCreate()\n\n" +
                "    if(!WeplanSdk.isSdkProcess(this)) {\n" +
                "      /* All your code goes here! */\n" +
                "    }\n" +
                "  }\n" +
                "}"
            )
        }

    }

    /**
     * Middle builder stage; it only carries the context and clientId forward.
     */
    class InitClientIdBuilder(private val context: Context, private val clientId: String) {

        fun withClientSecret(clientSecret: String): SdkInitializer {
            return SdkInitializer(context = context, clientId = clientId, clientSecret = clientSecret)
        }

    }

    class InitContextBuilder(private val myContext: Context) {
        fun withClientId(clientId: String): InitClientIdBuilder {
            return InitClientIdBuilder(context = myContext, clientId = clientId)
        }
    }

    /**
     * Entry point of the chain:
     * withContext(ctx).withClientId(id).withClientSecret(secret).initialize().
     */
    fun withContext(context: Context): InitContextBuilder {
        return InitContextBuilder(context)
    }

    private fun canRunInProcess(context: Context): Boolean {
        // True for a plain android.app.Application, or for any class once isSdkProcess has set
        // internalUseFlag.
        return !isCustomApplication(context) || internalUseFlag
    }

    private fun isCustomApplication(context: Context): Boolean {
        // Compares the exact class name, so any subclass of Application counts as custom.
        return context.applicationContext.javaClass.name != "android.app.Application"
    }

    private fun notifyInitCallbacks() {
        // Each callback is isolated: an exception from one is dropped and the loop moves on to the
        // rest.
        for (initCallback in initCallbacks) {
            try {
                initCallback.onSdkInit()
            } catch (ignore: Exception) {}
        }
    }

    /**
     * When a SDK version cannot be started, this method notifies different callbacks, like [WeplanSdkCallback]
     */
    private fun notifyErrorCallbacks(error: WeplanSdkError) {
        for (initCallback in initCallbacks) {
            try {
                initCallback.onSdkError(error.toSdkError())
            } catch (ignore: Exception) {}
        }
    }

    /**
     * Logs the reason first, then posts the callbacks to the main looper, so listeners run on the
     * UI thread whichever thread finished the check.
     */
    internal fun notifySdkInitError(context: Context, clientId: String, error: WeplanSdkError) {
        Log.w(
            "WeplanSdk", "WeplanSdk not initialized\n" +
                " - osVersion: ${Build.VERSION.SDK_INT}\n" +
                " - sdkVersion: 4.12.8\n" +
                " - clientId: $clientId\n" +
                " - package: ${context.applicationInfo.packageName}\n" +
                " - reason: ${buildErrorMessage(error, context, clientId)}\n",
            null
        )
        Handler(Looper.getMainLooper()).post {
            notifyErrorCallbacks(error)
        }
    }

    internal fun notifySdkInitOk(
        context: Context,
        clientId: String
    ) {
        // If the enabled flag is off, no success callback fires and disable() runs instead to stop
        // the receiver.
        if(isEnabled(context)) {
            Log.i(
                "WeplanSdk",
                "WeplanSdk has been initialized successfully\n" +
                    " - osVersion: ${Build.VERSION.SDK_INT}\n" +
                    " - sdkVersion: 4.12.8\n" +
                    " - clientId: $clientId\n" +
                    " - package: ${context.applicationInfo.packageName}\n" +
                    " - info: ${getUserId(context)}"
            )
            Handler(Looper.getMainLooper()).post {
                notifyInitCallbacks()
            }
        } else {
            disable(context)
        }
    }

    /**
     * True if any of these holds: OSVersionUtils reports below R, the target SDK is under 29, Q or
     * later with background location granted, or LocationPermissionState reports background
     * available. Example: a device below R passes whatever its permissions.
     */
    internal fun areBackgroundLocationConditionsAvailable(context: Context): Boolean {
        return (
                !OSVersionUtils.isGreaterOrEqualThanR()
                || DeviceStateProvider.getTargetSdkVersion(context) < 29
                || (OSVersionUtils.isGreaterOrEqualThanQ()
                    && DeviceStateProvider.getPermissionStatus(context).hasBackgroundLocationPermission())
                || LocationPermissionState.get().isBackgroundAvailable()
        )
    }

    internal fun isValidCountry(context: Context): Boolean {
        val tm =  context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val validCountries = NetworkRestrictions(context).getValidCountries()
        // If reading the network country throws, the check goes on with a blank code instead of
        // failing.
        val currentCountry = try {
            tm.networkCountryIso
        } catch (e: Exception) {
            ""
        }
        // An empty list from NetworkRestrictions means no restriction; otherwise the network
        // country must equal one entry exactly, case included.
        return validCountries.isEmpty() || currentCountry in validCountries
    }

    internal fun isValidOsVersion(context: Context): Boolean {
        with(Build.VERSION.SDK_INT) {

            return when {
                this < Build.VERSION_CODES.O -> false // Only support Android Oreo+ (26)
                (this == Build.VERSION_CODES.O || this == Build.VERSION_CODES.O_MR1) -> NetworkRestrictions(context).isOreoEnabled()
                // Same condition as isRestrictedOnU, so initSdkAsync has already reported it
                // before this branch is reached.
                OSVersionUtils.isGreaterOrEqualThanU()
                    && DeviceStateProvider.getTargetSdkVersion(context) >= 34
                    && DeviceStateProvider.getPermissionStatus(context).hasForegroundServicePermission().not()
                    && DeviceStateProvider.getPermissionStatus(context).hasBackgroundLocationPermission().not() -> false
                else -> true
            }
        }
    }

    /**
     * Does nothing; it is kept so existing callers still compile.
     */
    @Deprecated(level = DeprecationLevel.WARNING, message = "Not needed anymore. Please remove")
    fun init(context: Context) { }

    /**
     * Determines the sdk notification kind currently active
     */
    fun getCurrenNotificationKind(context: Context): SdkNotificationKind {
        return NotificationController.get(context).getSdkNotificationKind()
    }

    /**
     * Possible SdkNotificationKind that is configured for current client
     */
    fun getDefaultNotificationKind(): SdkNotificationKind {
        // Exhaustive mapping from the partner profile; note that Coverage becomes CoverageInfo.
        return when (SdkPartnerProfile.getDefaultNotification()) {
            PartnerNotification.Start -> SdkNotificationKind.Start
            PartnerNotification.None -> SdkNotificationKind.None
            PartnerNotification.Background -> SdkNotificationKind.Background
            PartnerNotification.Coverage -> SdkNotificationKind.CoverageInfo
            PartnerNotification.Throughput -> SdkNotificationKind.Throughput
        }
    }

    internal fun getSdkNotificationUtils(context: Context): SdkNotificationUtils {
        return NotificationController.get(context)
    }

    /**
     * Tells if currently active notification type is custom foreground notification
     */
    fun isCustomForeground(context: Context): Boolean {
        return NotificationController.get(context).getNotificationKind() == NotificationKind.CustomForeground
    }

    /**
     * Determines if user's device is capable to show a notification with the configured kind
     */
    @SuppressLint("NewApi")
    fun isNotificationAvailable(context: Context): Boolean {
        with(NotificationController.get(context)) {
            return when (getNotificationKind()) {
                // These kinds count as available when OSVersionUtils reports T or later, reports
                // below S, or background location permission is not granted.
                NotificationKind.Custom,
                NotificationKind.Background,
                NotificationKind.CoverageDefault,
                NotificationKind.CoverageInfo,
                NotificationKind.CoverageAdvanced,
                NotificationKind.CoverageCustom,
                NotificationKind.Throughput -> OSVersionUtils.isGreaterOrEqualThanT()
                        || !OSVersionUtils.isGreaterOrEqualThanS()
                        || !DeviceStateProvider.getPermissionStatus(context).hasBackgroundLocationPermission()
                // Start and None are never reported as available.
                NotificationKind.Start -> false
                NotificationKind.None -> false
                NotificationKind.CustomForeground -> isCustomForegroundAvailable()
            }
        }
    }

    fun isValidSecurityPatch(context: Context): Boolean {
        // WeplanDateUtils is initialized with the context before any WeplanDate is built in the
        // cached check.
        WeplanDateUtils.init(context)

        return isSecurityPatchOutdated()
    }

    /**
     * Holds the security-patch result for the life of the process; only the first call computes
     * it.
     */
    private var cachedSecurityPatchValid: Boolean? = null

    private fun isSecurityPatchOutdated(): Boolean {
        cachedSecurityPatchValid?.let {
            return it
        }

        val result = if (OSVersionUtils.isGreaterOrEqualThanOreo()) {
            // The reference is the fixed instant in UTC moved back one day, and the device patch
            // string is compared against it.
            val minimumSecurityPatch = WeplanDate(1622505600000L, "UTC").minusDays(1)
            val securityPatch = WeplanDate(Build.VERSION.SECURITY_PATCH)
            securityPatch.isBefore(minimumSecurityPatch)
        } else {
            // When OSVersionUtils reports below Oreo, nothing is compared and the result is true.
            true
        }

        cachedSecurityPatchValid = result

        return result
    }

    fun addSdkInitListener(callback: WeplanSdkCallback) {
        if(!initCallbacks.contains(callback)) {
            initCallbacks.add(callback)
        }
    }

    /**
     * Unlike initSdkAsync, this reads the fine and coarse permissions directly through
     * PermissionChecker and does not check credentials. It is true only when the SDK is enabled,
     * the OS version and country are valid, and a location permission (or optional location) comes
     * with available background conditions.
     */
    fun canInitSdk(context: Context, checkBackground: Boolean = true): Boolean {
        if(isEnabled(context) && isValidOsVersion(context) && isValidCountry(context)) {
            val hasLocationPermission =
                (PermissionChecker.isGranted(context, SdkPermission.ACCESS_FINE_LOCATION)
                        || PermissionChecker.isGranted(context, SdkPermission.ACCESS_COARSE_LOCATION)
                        || NetworkRestrictions(context).isLocationOptional()
                        ) && areBackgroundLocationConditionsAvailable(context)

            if(hasLocationPermission) {
                return true
            }
        }

        return false
    }

    fun disable(context: Context) {

        // The flag is written on a background thread; stopping the receiver is then run on the UI
        // thread, and only if a process whose name ends with service_name is running.
        doAsync {

            if(isEnabled(context)) {
                setSdkEnabled(context, false)
            }

            uiThread {
                if(isSdkProcessActive(context)) {
                    SdkReceiver.stop(context)
                }
            }

        }
    }

    fun isEnabled(context: Context): Boolean {
        return WeplanSdkInit.preferencesProvider(context).getBooleanPreference("sdk_enabled", false)
    }

    private fun setSdkEnabled(context: Context, enabled: Boolean) {
        WeplanSdkInit.preferencesProvider(context).saveBooleanPreference("sdk_enabled", enabled)
    }

    /**
     * Determines if the current execution context matches with SDK process or not
     */
    fun isSdkProcess(context: Context, internalUse: Boolean = true): Boolean {
        // Passing internalUse = false from an app's own Application sets internalUseFlag, which
        // silences showCustomAppWarning in later initialize calls.
        if(!internalUse) internalUseFlag = true

        val pid = Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Finds the current pid among running processes; the result is true when its name ends
        // with the service_name or heartbeat_name resource, and false when the list, the entry or
        // the name is null.
        manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.apply {
            processName?.apply {
                if (endsWith(context.getString(R.string.service_name))) return true
                return endsWith(context.getString(R.string.heartbeat_name))
            }
        }

        return false
    }

    internal fun isSdkProcessActive(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // A null process list counts as not active.
        val runningAppProcesses = manager.runningAppProcesses ?: return false

        val serviceName = context.getString(R.string.service_name)
        return runningAppProcesses.firstOrNull {
            it.processName.endsWith(serviceName)
        } != null
    }

    internal fun isSdkServiceRunning(context: Context): Boolean {
        val service: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // getRunningServices is deprecated and asked here for at most one entry, which is compared
        // against the class from ServiceClassProvider.
        @Suppress("DEPRECATION")
        for (runningServiceInfo in service.getRunningServices(1)) {
            if (runningServiceInfo.service.className == ServiceClassProvider.getServiceClass().name) {
                return true
            }
        }
        return false
    }

    fun getUserId(context: Context): String {
        return UserIdProvider.getUserId(context)
    }

    fun removeSdkInitListener(callback: WeplanSdkCallback) {
        // Removing a listener that is not registered is a no-op.
        if(initCallbacks.contains(callback)) {
            initCallbacks.remove(callback)
        }
    }
}
