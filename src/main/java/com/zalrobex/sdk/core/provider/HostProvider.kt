/*
 * HostProvider runs when the app process starts, like HeartbeatProvider. It initializes date
 * utilities synchronously, then moves the remaining work to a background thread. There it
 * schedules the periodic heartbeat job and registers SdkReceiver when allowed. It then starts
 * SdkReceiver in every case. Each step sits in its own try, so one failure does not skip the later
 * ones. Its data methods only return fixed values.
 */
package com.zalrobex.sdk.core.provider

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.zalrobex.sdk.core.broadcast.receiver.SdkReceiver
import com.zalrobex.sdk.core.domain.notification.controller.SdkNotificationKind
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.weplansdk.NotificationController
import com.zalrobex.weplansdk.WeplanSdkInit
import java.util.concurrent.TimeUnit

class HostProvider: ContentProvider() {
    override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.parse("")
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    /**
     * Returns true at once; the background work may still be running.
     */
    override fun onCreate(): Boolean {
        context?.let { context ->

            try {
                WeplanDateUtils.init(context)
            } catch (e: Exception) {

            }

            doAsync {
                try {
                    // JobScheduler is unavailable before Lollipop, so older devices get no
                    // heartbeat job.
                    if (OSVersionUtils.isGreaterOrEqualThanLollipop()) {
                        context.scheduleJob()
                    }
                } catch (e: Exception) {

                }
                try {
                    // Registration needs both conditions: canInitSdk with true, and a notification
                    // kind other than CustomForeground.
                    if (WeplanSdkInit.canInitSdk(context, true)) {
                        if (!context.isCustomForeground()) {
                            SdkReceiver.register(context)
                        }
                    }
                } catch (e: Exception) {

                }
                try {
                    // Runs whether or not register was called above.
                    SdkReceiver.start(context)
                } catch (e: Exception) {

                }
            }
        }

        return true
    }

    private fun Context.scheduleJob() {
        val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Cancelling first replaces any earlier job with this id. Each process start therefore
        // leaves a single schedule.
        jobScheduler.cancel(HeartbeatProvider.HeartbeatJobService.jobId)
        // The job runs every 4 hours on any network, with linear backoff starting at 10 seconds.
        // Persisted jobs survive reboot; the platform requires the RECEIVE_BOOT_COMPLETED
        // permission for this. Against the 12-hour gate, runs at 0, 4, 8 and 12 hours send roughly
        // once per three runs.
        jobScheduler.schedule(JobInfo.Builder(
            HeartbeatProvider.HeartbeatJobService.jobId,
            ComponentName(this, HeartbeatProvider.HeartbeatJobService::class.java))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPersisted(true)
            .setRequiresCharging(false)
            .setBackoffCriteria(TimeUnit.SECONDS.toMillis(10), JobInfo.BACKOFF_POLICY_LINEAR)
            .setPeriodic(TimeUnit.HOURS.toMillis(4))
            .build())
    }

            /**
             * Reads the current kind from the NotificationController instance for this context.
             */
            private fun Context.isCustomForeground(): Boolean {
        return NotificationController.getInstance(this)
            .getNotificationKind() is SdkNotificationKind.CustomForeground
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = -1
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = -1
    /**
     * The same label is returned for every uri.
     */
    override fun getType(uri: Uri): String? = "host"
}
