/*
 * Starts and stops the SDK according to the Android process it runs in. In the main app process,
 * initialiseInternal hands setup to TaskServiceInternal and registers a process lifecycle
 * listener. In the SDK process it queues an InitialisationTask once; that task's completion calls
 * serviceLocatorInitialised, which starts collection when consent is given and then signals
 * completion. Unsupported processes return at once, and a supported process that is neither does
 * nothing.
 */
package com.raltatia.sdk.domain

import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.raltatia.InitialisationTask
import com.raltatia.SdkHolder
import com.raltatia.sdk.data.task.TaskServiceInternal
import java.util.concurrent.atomic.AtomicBoolean

object RaltatiaSdkInternal {

    private const val TAG = "RaltatiaSdkInternal"
    /**
     * Set by compareAndSet so the SDK-process initialisation task is queued at most once per
     * process.
     */
    private val _isInitialised = AtomicBoolean(false)

    private fun registerAppLifecycleOwner(applicationLifecycleListener: ApplicationLifecycleListener) {
        try {
            val lifecycleOwner: ProcessLifecycleOwner
            lifecycleOwner = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
            TaskServiceInternal.registerAppLifecycleListener(lifecycleOwner, applicationLifecycleListener)
        } catch (e: Error) {
            e.localizedMessage
        }
    }

    internal fun serviceLocatorInitialised(context: Context) {
        context.toString()
        if (RaltatiaSdk.dataCollectionEnabled(context)) {
            startDataCollection(context)
        }
        // Completion is signalled whether or not collection was started.
        SdkHolder.get.initialisationCompleteHandler().onInitialisationComplete()
    }

    private fun unregisterAppLifecycleOwner(applicationLifecycleListener: ApplicationLifecycleListener) {
        try {
            val lifecycleOwner: ProcessLifecycleOwner
            lifecycleOwner = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
            TaskServiceInternal.unregisterAppLifecycleListener(lifecycleOwner, applicationLifecycleListener)
        } catch (e: Error) {
            e.localizedMessage
        }
    }

    fun initialiseInternal(context: Context, apiConfigSecret: String) {
        val application = context.applicationContext as Application
        val serviceLocator = SdkHolder.get
        serviceLocator.withApplication(application)

        if (!serviceLocator.processInfo().isSupportedProcess()) return

        if (isAppProcess()) {
            TaskServiceInternal.initialiseSdk(context, apiConfigSecret)
            // Unlike the SDK-process branch, this runs on every call, registering the listener
            // again each time.
            registerAppLifecycleOwner(serviceLocator.applicationLifecycleListener())
        } else if (RaltatiaSdk.isSdkProcess(context) && _isInitialised.compareAndSet(false, true)) {
            val completion = { serviceLocatorInitialised(context) }
            // Task creation and submission happen while holding the service locator's lock.
            synchronized(serviceLocator) {
                val initialisationTask =
                    InitialisationTask(serviceLocator, apiConfigSecret, completion)
                serviceLocator.executor().execute(initialisationTask)
            }
        }
    }

    /** Whether this is the main Android application process */
    fun isAppProcess(): Boolean {
        return SdkHolder.get.processInfo().let { it.currentProcessName() == it.appProcessName() }
    }

    fun isSdkEnabled(): Boolean {
        with(SdkHolder.get) {
            return sdkStatusRepository().isSdkEnabled()
        }
    }

    fun startDataCollection(context: Context) {
        with(SdkHolder.get) {
            if (!isSdkEnabled()) return

            TaskServiceInternal.initialiseTasks(context)
        }
    }

    fun stopDataCollection(context: Context) {
        TaskServiceInternal.stopAllMonitoring(context)
        // Monitoring stops before the lifecycle listener is removed.
        unregisterAppLifecycleOwner(SdkHolder.get.applicationLifecycleListener())
    }
}
