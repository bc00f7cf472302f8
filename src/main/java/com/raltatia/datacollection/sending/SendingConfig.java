/*
 * Decides when a standard upload is due and builds per-measurement upload URLs. trySendIfDue first
 * blocks sending for an hour after any STANDARD log entry. It then takes the last successful
 * STANDARD send, or the app install time, as a base and asks isSendAllowed. isSendAllowed opens a
 * window between the configured min and max periods in which the WiFi and power events must be
 * active, dropping one required event per elapsed step. config must be set on the singleton before
 * trySendIfDue runs, because its periods are read from it.
 */
package com.raltatia.datacollection.sending;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.exceptions.ExceptionsInterface;
import com.raltatia.datacollection.measurements.MeasurementManager.MeasurementClass;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.sending.SendSingleDatabase.SendSchedule;
import com.raltatia.datacollection.utils.Utils;
import com.raltatia.sdk.current.common.configurations.Config;

import h.t;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SendingConfig {

    public static final class InstanceHolder {
        public static final SendingConfig instance = new SendingConfig();
    }

    /**
     * Events that must be active for a send inside the window. isSendAllowed removes entries from
     * the end and nothing re-adds them, so a removed event stays removed for the singleton's
     * lifetime.
     */
    public final List<ScheduleManager.Event> pendingEvents = new ArrayList<>();

    public Config config;

    public SendingConfig() {
        this.pendingEvents.add(ScheduleManager.Event.WIFI_CONNECTED);
        this.pendingEvents.add(ScheduleManager.Event.POWER_CONNECTED);
    }

    /**
     * True only for the eight listed classes. CORE itself is not one of them.
     */
    public boolean isUploadClass(MeasurementClass measurementType) {
        return measurementType == MeasurementClass.CORE_X_SPEED
                || measurementType == MeasurementClass.CORE_X_REPORT
                || measurementType == MeasurementClass.CORE_X_UDP
                || measurementType == MeasurementClass.REFLECTION
                || measurementType == MeasurementClass.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST
                || measurementType == MeasurementClass.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST
                || measurementType == MeasurementClass.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST
                || measurementType == MeasurementClass.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST;
    }

    /**
     * In-memory caches shared by all calls. A value of 0 means the cache has not yet been loaded
     * from the sending log.
     */
    public static long lastStandardSendTime = 0;
    public static long lastSendTime = 0;

    public synchronized boolean trySendIfDue() {
        if (Utils.shouldSkipSending()) return false;

        if (lastStandardSendTime == 0) {
            lastStandardSendTime = SendingDatabase.getInstance()
                    .getLastSendTime(SendSchedule.STANDARD);
        }

        // Any STANDARD attempt, successful or not, within the last 3,600,000 ms blocks sending.
        // For example, an attempt at T returns false until T + 3,600,000.
        if (System.currentTimeMillis() < lastStandardSendTime + 1000 * 60 * 60) {
            return false;
        }

        if (lastSendTime == 0) {
            // Uses only log rows flagged PARTIAL_SUCCESS, so failed attempts do not move the base
            // time.
            lastSendTime = SendingDatabase.getInstance().getLastPartialSuccessTime(SendSchedule.STANDARD);
        }
        // With no recorded success, the install time becomes the base, so the first send waits the
        // min period after installation. If the package lookup fails the base stays 0, and the
        // max-period branch then returns true.
        if (lastSendTime == 0) {
            long firstInstallTime = 0;
            try {
                Context context = RaltaTiaNdcSdk.context;
                String packageName = context.getPackageName();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                firstInstallTime = packageInfo.firstInstallTime;
            } catch (PackageManager.NameNotFoundException | NullPointerException ignored) {
            }
            lastSendTime = firstInstallTime;

        } else if (lastSendTime > System.currentTimeMillis()) {
            SendingDatabase.getInstance().updateScheduleTime(SendSchedule.STANDARD);
        }

        boolean sendAllowed = isSendAllowed(lastSendTime, this.config.getMinSendPeriod(),
                this.config.getMaxSendPeriod());

        if (sendAllowed) {
            // After a positive decision the cache moves to now, so the next call measures its
            // periods from this send.
            lastSendTime = System.currentTimeMillis();
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    t.cancel();
                    t.purge();
                }
            }, 1000 * 10);
        }
        return sendAllowed;
    }

    /**
     * Worked example: min = 1 h, max = 5 h, two pending events. The window opens at last + 1 h and
     * the step is (5 − 1) / 2 = 2 h. At last + 4 h, only the step boundary at last + 3 h has
     * passed, so POWER_CONNECTED is dropped and WIFI_CONNECTED must be active. After last + 5 h
     * the result is true outright.
     */
    public boolean isSendAllowed(long lastSendTime,
            long minPeriodInMillis,
            long maxPeriodInMillis) {
        Thread.currentThread().getId();

        Looper.myLooper();
        Looper.getMainLooper();
        long currentTime = System.currentTimeMillis();

        // Taking the smaller period keeps the window start sane when min is configured above max.
        long timeFromWhichToLookForConditions = Math.min(minPeriodInMillis,
                maxPeriodInMillis);
        timeFromWhichToLookForConditions = lastSendTime + timeFromWhichToLookForConditions;

        // Before the window opens the answer is always false.
        if (timeFromWhichToLookForConditions > currentTime) {
            return false;
        } else if ((maxPeriodInMillis + lastSendTime) < currentTime) {
            return true;
        }

        // This holds the current number of pending events, not a count of removed ones.
        int numRemovedPendingEvents = pendingEvents.size();

        long timeStampStep = 0;

        if (numRemovedPendingEvents > 0) {
            timeStampStep = ((maxPeriodInMillis - Math.min(minPeriodInMillis, maxPeriodInMillis))
                    / numRemovedPendingEvents);
        }

        // Each passed step boundary removes one event from the end of the list.
        for (int i = 1; i <= numRemovedPendingEvents; i++) {
            long waitStateLimitTimeStamp =
                    timeFromWhichToLookForConditions + (timeStampStep * i);
            if (currentTime > waitStateLimitTimeStamp) {
                pendingEvents.remove(pendingEvents.size() - 1);
            }
        }

        boolean result = true;

        // Every remaining event must be active. An empty list leaves the result true.
        for (ScheduleManager.Event event : pendingEvents) {
            if (!new ScheduleManager().isEventActive(
                    ScheduleManager.Event.valueOf(event.name()))) {

                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Builds the URL from the server address in exceptions, then the path "android/v3", then a
     * measurement segment.
     */
    public String buildUrl(ExceptionsInterface exceptions, MeasurementClass measurementClass) {
        String uploadUrl;
        String serverAddress = exceptions.getServerUrl();

        t.a builder = t.n(serverAddress).m();

        String apiVersionString = "android/v3";

        String measurementName;
        // The switch uses the enum's ordinal position, so reordering MeasurementClass constants
        // changes the chosen segment. Unlisted ordinals append an empty segment.
        switch (measurementClass.ordinal()) {
            case 1:
                measurementName = "core";
                break;
            case 2:
                measurementName = "report";
                break;
            case 3:
                measurementName = "speed";
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                measurementName = "video";
                break;
            case 8:
                measurementName = "udp";
                break;
            case 10:
                measurementName = "reflection";
                break;
            case 12:
                measurementName = "daily";
                break;
            default:
                measurementName = "";
                break;
        }

        builder.a(apiVersionString);
        builder.a(measurementName);

        uploadUrl = builder.toString();

        return uploadUrl;
    }
}
