/*
 * HeartbeatProvider's onCreate runs when the app process starts, before Application.onCreate. It
 * initializes Firebase with performance collection off, then the SDK, then the date utilities. Its
 * data methods just return fixed values. The nested HeartbeatJobService is the job that
 * HostProvider schedules periodically. On a background thread, it sends a heartbeat only when 12
 * hours have passed since the timestamp stored in local preferences. That timestamp is the only
 * state carried between runs. Each branch ends by calling jobFinished on the UI thread.
 */
package com.zalrobex.sdk.core.provider

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.weplansdk.BuildInfo
import com.zalrobex.weplansdk.FirebaseConfigProvider
import com.zalrobex.weplansdk.HeartbeatSender
import com.zalrobex.weplansdk.SdkInitializer
import com.google.firebase.FirebaseApp
import com.google.firebase.perf.FirebasePerformance

class HeartbeatProvider: ContentProvider() {
    override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.parse("")
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    /**
     * Returns true even when an initialization step throws. Firebase errors are swallowed so
     * SdkInitializer.init still runs.
     */
    override fun onCreate(): Boolean {
        context?.let {
            try {
                FirebaseApp.initializeApp(it, FirebaseConfigProvider.provider().options(it))
                FirebasePerformance.getInstance().isPerformanceCollectionEnabled = false
            } catch (e: Exception) {

            }
            // Not wrapped in a try, so an exception here leaves onCreate before
            // WeplanDateUtils.init.
            SdkInitializer.init(it)
            try {
                WeplanDateUtils.init(it)
            } catch (e: Exception) {

            }
        }
        return true
    }
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = -1
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = -1
    /**
     * The same label is returned for every uri.
     */
    override fun getType(uri: Uri): String? = "heartbeat"

    /**
     * JobService and JobScheduler exist only from API 21, matching HostProvider's Lollipop check
     * before scheduling.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    class HeartbeatJobService: JobService() {

        companion object {
            /**
             * HostProvider cancels and reschedules under this same id, so both sides must agree on
             * it.
             */
            const val jobId = 87727
        }

        /**
         * Returning true tells the system the work continues on another thread. The job stays
         * active until jobFinished is called.
         */
        override fun onStartJob(params: JobParameters?): Boolean {
            doAsync {

                val shouldSend = try {
                    val dateProvider = BuildInfo.getInstance(applicationContext).getLocalPreferences()
                    // With a stored value of 08:00, sending is allowed only after 20:00. The
                    // default 0 makes the first run send. The new timestamp is saved before
                    // sending, so the 12-hour window restarts even if delivery does not complete.
                    if (WeplanDate(dateProvider.getLongPreference("heartbeat_last_timestamp", 0)).plusHours(12).isBeforeNow()) {
                        dateProvider.saveLongPreference("heartbeat_last_timestamp", WeplanDateUtils.nowMillis())
                        true
                    } else false
                } catch (e: Exception) {
                    false
                }

                // An exception from sendAndNotify still reaches jobFinished through the catch
                // below.
                try {
                    if (shouldSend) {
                        // Finish the job once the heartbeat has been delivered
                        HeartbeatSender.sendAndNotify(applicationContext) {
                            uiThread {
                                // Passing false means the system does not retry this run with
                                // backoff. The periodic schedule continues unchanged.
                                jobFinished(params, false)
                            }
                        }
                    } else {
                        uiThread {
                            jobFinished(params, false)
                        }
                    }
                } catch (e: Exception) {
                    uiThread {
                        jobFinished(params, false)
                    }
                }

            }
            return true
        }

        /**
         * Returning false means a run stopped by the system is not rescheduled for retry.
         */
        override fun onStopJob(params: JobParameters?): Boolean = false
    }
}
