/*
 * Schedules and runs a JobScheduler job that asks the SDK controller for a sample.
 * scheduleSampling replaces any earlier job with the same id. The new job repeats every 15 minutes
 * when the database can generate data, and runs once otherwise. On start, the service records the
 * JobScheduler work mode, registers the host receiver, tags analytics and requests sampling. A
 * 10-second timeout on the main looper then reports the sampling end and finishes the job.
 */
package com.zalrobex.sdk.core.domain.controller.sampling

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi
import com.zalrobex.sdk.core.broadcast.receiver.HostReceiver
import com.zalrobex.sdk.core.repository.sqlite.SdkDatabaseAvailability
import com.zalrobex.weplansdk.AnalyticsDefaultParam
import com.zalrobex.weplansdk.AnalyticsUserProperty
import com.zalrobex.weplansdk.BuildInfo
import com.zalrobex.weplansdk.SDKWorkMode
import com.zalrobex.weplansdk.SamplingStatus
import com.zalrobex.weplansdk.SdkController
import com.zalrobex.weplansdk.SdkControllerProvider
import com.zalrobex.weplansdk.SdkEvents

object SdkSamplingController {

    fun scheduleSampling(context: Context) {
        val scheduler: JobScheduler =
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        // Cancels any pending job with this id so the new builder settings fully replace the old
        // job.
        scheduler.cancel(27071987)

        // The job is persisted across reboots, and retries back off from 10 seconds.
        val jobBuilder =
            JobInfo.Builder(
                27071987,
                ComponentName(context, SdkSampleJobService::class.java)
            )
                .setPersisted(true)
                .setRequiresCharging(false)
                .setBackoffCriteria(10000, 0)

        if (SdkDatabaseAvailability.canGenerateData(context)) {
            // Every 15 minutes
            jobBuilder.setPeriodic(900000)
        } else {
            // Without data generation the job runs once, as soon as the system allows, and does
            // not repeat.
            jobBuilder.setMinimumLatency(0)
        }

        scheduler.schedule(jobBuilder.build())
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    class SdkSampleJobService : JobService() {

        /**
         * Built on first access, which happens in runSampling after the service has a base
         * context.
         */
        private val sdkLazy = lazy {
            SdkControllerProvider.from(baseContext)
        }

        /**
         * Set by runSampling so that finishJob, run later by the timeout, knows which job to
         * finish.
         */
        private var jobParameters: JobParameters? = null

        private val handlerLazy = lazy { Handler(Looper.getMainLooper()) }
        private val handler: Handler
            get() = handlerLazy.value

        /**
         * Lazy so that one Runnable instance is both posted and later removed in onStopJob; a new
         * instance would not match removeCallbacks.
         */
        private val finishRunnableLazy = lazy { Runnable { finishJob(this) } }

        private val sdk: SdkController
            get() = sdkLazy.value
        private val timeoutRunnable: Runnable
            get() = finishRunnableLazy.value

        /**
         * Returning true tells JobScheduler the work goes on asynchronously and ends through
         * jobFinished, called here by the timeout or by a denied sample.
         */
        override fun onStartJob(params: JobParameters?): Boolean {
            SDKWorkMode.setCurrent(SDKWorkMode.JobScheduler)

            HostReceiver.register(baseContext, SDKWorkMode.JobScheduler)

            BuildInfo.get(this).analytics().apply {
                setDefaultParams {
                    putBoolean(AnalyticsDefaultParam.SdkWorkMode, SDKWorkMode.JobScheduler.toParamValue())
                }

                setUserProperties {
                    putBoolean(AnalyticsUserProperty.SdkWorkMode, SDKWorkMode.JobScheduler.toParamValue())
                }
            }

            runSampling(params)

            return true
        }

        private fun runSampling(jobParameters: JobParameters?) {
            this.jobParameters = jobParameters

            // Finishes the job after 10 seconds if it is still running
            handler.postDelayed(timeoutRunnable, 10000)

            // A denial finishes the job at once with no reschedule. A grant only reports Start and
            // leaves the timeout to finish the job.
            sdk.sample(
                onGranted = {
                    SdkEvents.sampling.listener.onEvent(SamplingStatus.Start)
                },
                onDenied = {
                    jobFinished(jobParameters, false)
                }
            )
        }

        /**
         * Reports End before finishing, and swallows any exception that jobFinished throws.
         */
        private fun finishJob(jobService: SdkSampleJobService) {
            SdkEvents.sampling.listener.onEvent(SamplingStatus.End)

            try {
                jobService.jobParameters?.let {
                    jobService.jobFinished(it, false)
                }
            } catch (ignored: Exception) { }
        }

        override fun onNetworkChanged(params: JobParameters) {
            // Nothing here!
        }

        /**
         * Removes the pending timeout so it does not act on a job the system has stopped.
         * Returning true asks JobScheduler to reschedule.
         */
        override fun onStopJob(params: JobParameters?): Boolean {
            try {
                handler.removeCallbacks(timeoutRunnable)
            } catch (ignored: Exception) { }
            return true
        }
    }
}
