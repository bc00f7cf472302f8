/*
 * A JobScheduler service runs one web analysis in the background. schedule cancels any pending job
 * with the same fixed id, then queues a new one whose extras hold the URL and the settings as
 * JSON. onStartJob reads those extras back and runs a WebViewWebAnalysisDataSource analysis inside
 * doAsync. A non-null result is forwarded to WebAnalysisSender, and jobFinished then closes the
 * job. Exceptions at each stage are caught and ignored.
 */
package com.zalrobex.sdk.core.repository.kpi.web

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import androidx.annotation.RequiresApi
import com.zalrobex.utils.async.doAsync
import com.zalrobex.weplansdk.WebAnalysisResult
import com.zalrobex.weplansdk.WebAnalysisSender
import com.zalrobex.weplansdk.WebSettings2

@RequiresApi(21)
internal class WebAnalysisJobService: JobService() {

    companion object {
        /**
         * The fixed JOB_ID means only one analysis is ever pending, because a new call replaces
         * the previous job. Any exception, such as a missing scheduler service, is swallowed, and
         * nothing is scheduled.
         */
        fun schedule(context: Context, url: String, analysisSettings: WebSettings2) {
            try {
                (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).also {
                    it.cancel(JOB_ID)

                    val componentName = ComponentName(context, WebAnalysisJobService::class.java)

                    val jobInfoBuilder = JobInfo.Builder(JOB_ID, componentName).apply {
                        // A non-persisted job does not survive a device reboot.
                        setPersisted(false)
                        setRequiresCharging(false)

                        val webAnalysisSettingsExtra = PersistableBundle().apply {
                            putString(URL_EXTRA, url)
                            // The settings are stored as a JSON string, and getSettings parses
                            // them back when the job runs.
                            putString(WEB_ANALYSIS_SETTINGS_EXTRA, analysisSettings.toJsonString())
                        }

                        setExtras(webAnalysisSettingsExtra)
                    }

                    it.schedule(jobInfoBuilder.build())
                }

            } catch (e: Exception) {
            }
        }

        private const val JOB_ID = 3011
        private const val WEB_ANALYSIS_SETTINGS_EXTRA = "WebAnalysisSettings"
        private const val URL_EXTRA = "WebUrl"
    }

    /**
     * Returning true tells the system that work continues and jobFinished will follow. The method
     * returns false when params is null, when the URL is empty, or when reading the extras throws.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        if (params == null) return false

        try {
            val url = getUrl(params)
            val settings = getSettings(params)

            if (url.isNotEmpty()) {
                doAsync {
                    analyze(url, settings) {
                        if (it != null) {
                            saveResult(it)
                        }
                        // Passing false means the job is not rescheduled. This call happens
                        // whether or not a result arrived.
                        jobFinished(params, false)
                    }
                }
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    private fun analyze(url: String,
                        settings: WebSettings2,
                        callback: (WebAnalysisResult?) -> Unit) {
        try {
            val webAnalysisDataSource = WebViewWebAnalysisDataSource(this)
            webAnalysisDataSource.doAnalysis(url, settings) {
                callback(it)
            }
        } catch (e: Exception) {
        }
    }

    private fun getUrl(params: JobParameters): String {
        // A missing URL gives an empty string, which onStartJob treats as nothing to analyze.
        return params.extras.getString(URL_EXTRA, "")
    }

    private fun getSettings(params: JobParameters): WebSettings2 {
        // Missing settings fall back to WebSettings2.Default.
        return params.extras.getString(WEB_ANALYSIS_SETTINGS_EXTRA)?.let {
            WebSettings2.fromJson(it)
        } ?: WebSettings2.Default
    }

    private fun saveResult(result: WebAnalysisResult) {
        try {
            WebAnalysisSender.send(this, result)
        } catch (e: Exception) {
        }
    }

    /**
     * Returning true asks the system to reschedule the job if it is stopped before it finishes.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }
}
