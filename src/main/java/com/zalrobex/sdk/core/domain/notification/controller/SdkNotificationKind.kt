/*
 * Maps each NotificationKind value to an SDK-side variant, some of which carry their own icon,
 * text or ready-built notification. The companion's get functions are the entry point: they turn
 * an int or enum kind into one of these objects, falling back to Background when a variant lacks
 * the data it needs. Custom builds a minimum-priority, secret-visibility service notification on
 * the "coverage_analytics" channel, and tapping it opens that channel's system settings.
 * CustomForeground returns a notification the caller supplied.
 */
package com.zalrobex.sdk.core.domain.notification.controller

import android.app.Notification
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Build
import android.provider.Settings

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.RequiresApi

import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.weplansdk.DeviceStateProvider
import com.zalrobex.weplansdk.NotificationInfoProvider
import com.zalrobex.weplansdk.NotificationKind
import com.zalrobex.weplansdk.NotificationSource
import com.zalrobex.weplansdk.WeplanSdkInit

/**
 * Each subclass stores its matching NotificationKind in type, so callers can get the enum value
 * back from whichever variant get returned.
 */
@Keep
sealed class SdkNotificationKind(
    internal val type: NotificationKind
) {

    object None : SdkNotificationKind(NotificationKind.None)

    object Start : SdkNotificationKind(NotificationKind.Start)

    object Background : SdkNotificationKind(NotificationKind.Background)

    object CoverageDefault : SdkNotificationKind(NotificationKind.CoverageDefault)
    object CoverageInfo : SdkNotificationKind(NotificationKind.CoverageInfo)
    object AdvancedCoverage : SdkNotificationKind(NotificationKind.CoverageAdvanced)

    /**
     * Holds only a title and body, so its icon is always the default SDK logo.
     */
    class CoverageCustom(
        private val title: String,
        private val body: String
    ) : SdkNotificationKind(NotificationKind.CoverageCustom), NotificationInfoProvider {
        /**
         * Created once at construction, so the info this instance exposes never changes.
         */
        override val sdkNotificationInfo: SdkNotificationInfo = object : SdkNotificationInfo {
            override val iconResourceId: Int =
                SdkNotificationInfo.DefaultNotificationInfo.iconResourceId
            override val title: String = this@CoverageCustom.title
            override val body: String = this@CoverageCustom.body

        }
    }
    object Throughput : SdkNotificationKind(NotificationKind.Throughput)

    class Custom(
        private val context: Context,
        override val sdkNotificationInfo: SdkNotificationInfo
    ) : SdkNotificationKind(NotificationKind.Custom), NotificationSource, NotificationInfoProvider {

        /**
         * Fixed value, so every Custom instance reports the same notification id.
         */
        override val notificationId: Int = 27071987
        /**
         * Lets callers pass the icon, title and body separately. They are wrapped in an anonymous
         * SdkNotificationInfo and handed to the primary constructor.
         */
        constructor(context: Context,
                    @DrawableRes iconResourceId: Int,
                    title: String,
                    body: String
        ) : this(
            context,
            object: SdkNotificationInfo {
                override val iconResourceId: Int = iconResourceId
                override val title: String = title
                override val body: String = body
            }
        )

        /**
         * Builds a PendingIntent with a parent back stack that opens the system notification
         * settings for this app's "coverage_analytics" channel, using flags from
         * DeviceStateProvider. When the result is null, the notification gets no tap action.
         */
        private fun createSettingsPendingIntent(): PendingIntent? {

            val settingsIntent: Intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .putExtra(Settings.EXTRA_CHANNEL_ID, "coverage_analytics")

            val resultPendingIntent: PendingIntent? =
                TaskStackBuilder.create(context).run {

                    // Add the intent, which inflates the back stack
                    addNextIntentWithParentStack(settingsIntent)

                    // Get the PendingIntent containing the entire back stack
                    getPendingIntent(0, DeviceStateProvider.getPendingIntentFlags(context))
                }
            return resultPendingIntent
        }
        /**
         * Needs API 26 because it uses the channel-aware Notification.Builder constructor and the
         * channel settings action.
         */
        @RequiresApi(Build.VERSION_CODES.O)
        fun getAppHostNotification(): Notification {

            // If creating the icon from the given resource throws, the default SDK logo is used.
            val drawableIcon: Icon = try {
                Icon.createWithResource(context, sdkNotificationInfo.iconResourceId) ?: Icon.createWithResource(context, SdkNotificationInfo.DefaultNotificationInfo.iconResourceId)
            } catch (e: Exception) {
                Icon.createWithResource(context, SdkNotificationInfo.DefaultNotificationInfo.iconResourceId)
            }

            // InboxStyle shows the title as the summary text and the body as the expanded title.
            // Secret visibility keeps the notification off a secure lock screen, and minimum
            // priority places it low in the shade.
            val notificationBuilder = Notification.Builder(context, "coverage_analytics")
                .setStyle(
                    Notification.InboxStyle()
                        .setSummaryText(sdkNotificationInfo.title)
                        .setBigContentTitle(sdkNotificationInfo.body)
                )
                .setSmallIcon(drawableIcon)
                .setChannelId("coverage_analytics")
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setPriority(Notification.PRIORITY_MIN)
                .setChannelId("coverage_analytics")

            // The content intent is set only when the settings PendingIntent could be created.
            createSettingsPendingIntent()?.also(notificationBuilder::setContentIntent)

            // When OSVersionUtils reports API level T or higher, asks the system to show the
            // notification immediately instead of possibly deferring it.
            if(OSVersionUtils.isGreaterOrEqualThanT()) {
                notificationBuilder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
            }
            val notification = notificationBuilder.build()

            return notification
        }
    }

    /**
     * Holds a notification and id built by the host app and hands them back unchanged.
     */
    class CustomForeground(
        override val notificationId: Int,
        private val notification: Notification
    ) : SdkNotificationKind(NotificationKind.CustomForeground), NotificationSource {

        fun getAppHostNotification(): Notification = notification
    }

    companion object {

        /**
         * Same as the other [get], with the notification type given as its int value.
         */
        internal fun get(context: Context,
                         type: Int,
                         notification: Notification? = null,
                         notificationId: Int = -1,
                         customNotificationInfo: SdkNotificationInfo? = null): SdkNotificationKind {
            // Converts the int through NotificationKind.fromValue and passes it to the enum
            // overload, so both apply the same fallbacks.
            return this.get(context, NotificationKind.Companion.fromValue(type), notification, notificationId, customNotificationInfo)
        }

        /**
         * [NotificationKind.CoverageCustom] and [NotificationKind.Custom] need [customNotificationInfo],
         * [NotificationKind.CustomForeground] needs [notification]; without them [Background] is used.
         */
        internal fun get(context: Context,
                         sdkNotificationType: NotificationKind,
                         notification: Notification? = null,
                         notificationId: Int = -1,
                         customNotificationInfo: SdkNotificationInfo? = null): SdkNotificationKind {
            // Covers every NotificationKind value. Kinds without extra data map directly to their
            // singleton objects.
            return when (sdkNotificationType) {
                NotificationKind.None -> None
                NotificationKind.Background -> Background
                NotificationKind.Start -> Start
                NotificationKind.Throughput -> Throughput
                NotificationKind.CoverageDefault -> CoverageDefault
                NotificationKind.CoverageInfo -> CoverageInfo
                NotificationKind.CoverageAdvanced -> AdvancedCoverage
                // Only the title and body are copied, so any icon in customNotificationInfo is
                // replaced by the default logo.
                NotificationKind.CoverageCustom -> {
                    @Suppress("IfThenToElvis")
                    if (customNotificationInfo != null) CoverageCustom(customNotificationInfo.title, customNotificationInfo.body) else Background
                }
                // Unlike CoverageCustom, this keeps the full info, including its icon.
                NotificationKind.Custom -> {
                    @Suppress("IfThenToElvis")
                    if (customNotificationInfo != null) Custom(context, customNotificationInfo) else Background
                }
                NotificationKind.CustomForeground -> {
                    @Suppress("IfThenToElvis")
                    if (notification != null) {
                        // Even when a notification is given, a true isValidSecurityPatch result
                        // gives Background. If notificationId is left at its default,
                        // CustomForeground reports -1 as its id.
                        if (WeplanSdkInit.isValidSecurityPatch(context)) Background else CustomForeground(notificationId, notification)
                    } else {
                        Background
                    }
                }
            }
        }
    }
}
