package com.raltatia.datacollection.sending;

import android.content.Context;
import android.content.pm.PackageManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.utils.PreferenceManager;
import com.raltatia.datacollection.utils.Utils;
import com.raltatia.sdk.current.common.configurations.Config;

import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Decides when daily data is due. Its state lives in static fields shared by all callers, and
 * sendIfDue is synchronized on the class.
 */
public class DailySendingConfig {

    /**
     * This value is above 43200000, the largest offset getRandomOffset can generate. It therefore
     * marks "not chosen yet" and cannot be taken for a real offset.
     */
    public static Integer randomOffset = 46800000; // start with something different from null

    public static long scheduleBaseTime;
    /**
     * 0 means not loaded, so the next sendIfDue reads the value again from the database.
     */
    public static long lastSendTime;

    /**
     * Checks whether the daily data is due to be sent.
     * @param raltatiaConfig the config to check against
     * @param sender the database holding the send times of the daily schedule
     * @return true if the daily data should be sent now
     */
    public synchronized static boolean sendIfDue(Config raltatiaConfig, SendingDatabase sender) {
        if (Utils.isSendingBlocked()) {
            return false;
        }
        if (scheduleBaseTime == 0) {
            scheduleBaseTime = sender.getLastSendTime(SendSingleDatabase.SendSchedule.DAILY);
        }
        // Do not send until an hour after the stored send time
        if (System.currentTimeMillis() < scheduleBaseTime + 3600000L) {
            return false;
        }

        if (lastSendTime == 0) {
            lastSendTime = sender.getLastPartialSuccessTime(SendSingleDatabase.SendSchedule.DAILY);
        }
        if (lastSendTime == 0) {
            long timeToSet = 0;
            Context context = RaltaTiaNdcSdk.appContext;
            try {
                String appPackageName = context.getPackageName();
                timeToSet = context.getPackageManager().getPackageInfo(appPackageName, 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException | NullPointerException exc) {
                // install time unknown, start from 0
            }
            // start two days before the install time
            lastSendTime = timeToSet - 172800000L;
        } else if (lastSendTime > System.currentTimeMillis()) {
            // A stored time later than now only triggers a schedule update. lastSendTime keeps
            // that future value for this check.
            sender.updateScheduleTime(SendSingleDatabase.SendSchedule.DAILY);
        }

        int randomSendTimeOffset = 0;

        if (raltatiaConfig.useRandomSendOffset()) {
            randomSendTimeOffset = getRandomOffset();
        }

        // Time from the last send to the next day boundary, shifted by the offset
        long sendThreshold = nextDayBoundary(lastSendTime, randomSendTimeOffset) - lastSendTime;

        boolean sendable = false;
        if (raltatiaConfig.getDailySendMode() == 2) {
            SendingConfig sendingConfig = SendingConfig.InstanceHolder.INSTANCE;
            sendingConfig.config = raltatiaConfig;
            sendable = sendingConfig.isTime(lastSendTime, sendThreshold, sendThreshold);
        } else {
            SendingConfig sendingConfig = SendingConfig.InstanceHolder.INSTANCE;
            sendingConfig.config = raltatiaConfig;
            // Mode 2 passes the threshold twice. Other modes pass threshold - 8 h + 24 h as the
            // second value, so 12 h becomes 28 h.
            sendable = sendingConfig.isTime(lastSendTime, sendThreshold, sendThreshold - 28800000L + 86400000L);
        }

        if (sendable) {
            // Later calls measure from this send. Ten seconds on, the timer resets lastSendTime to
            // 0 so the next call reloads it from the database.
            lastSendTime = System.currentTimeMillis();
            Timer timer = new Timer();
            timer.schedule(new DailySendingConfig$1(timer), 10000L);
        }
        return sendable;
    }


    public static long nextDayBoundary(long time, long offset) {
        final long oneDay = 24 * 60 * 60 * 1000;
        // Boundaries are multiples of a UTC day, and a time that falls exactly on one is its own
        // boundary.
        final long msDayBoundary = (long) Math.ceil(time / (double) oneDay) * oneDay;

        // Do not use a day boundary before the given time
        long astroDayStartInGmt = msDayBoundary - offset;
        // Example: time 36 h with offset 14 h gives 48 h - 14 h = 34 h, which is before 36 h, so
        // 58 h is returned. Only one day is added, and a negative offset moves the result later
        // without wrapping.
        if (astroDayStartInGmt < time) {
            astroDayStartInGmt += oneDay;
        }
        return astroDayStartInGmt;
    }


    public static long millisUntilNextSend(long lastSendTime) {
        // Only time that matters is the time in local timezone that it is
        long timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());

        long msUntilNextSend = nextDayBoundary(lastSendTime, timeZoneOffset) - lastSendTime - 60 * 60 * 1000;   // one hour before the local day boundary
        // This is the same persisted random offset that sendIfDue uses, so a device keeps its send
        // shift across restarts.
        msUntilNextSend += getRandomOffset();

        // keep the result within one day
        if (msUntilNextSend < 0) {
            msUntilNextSend += 86400000;
        }
        if (msUntilNextSend > 86400000L) {
            msUntilNextSend -= 86400000L;
        }
        return msUntilNextSend;
    }


    public static int getRandomOffset() {
        if (randomOffset != null && randomOffset != 46800000) {
            return randomOffset;
        }

        // A stored sentinel counts as missing, so a fresh offset in [-43200000, 43200000) is drawn
        // and saved.
        randomOffset = PreferenceManager.InstanceHolder.INSTANCE.getPrefs()
                .getInt("pref_random_12_hour_offset", 46800000);
        if (randomOffset == 46800000) {
            randomOffset = new Random().nextInt(24 * 60 * 60 * 1000) - 12 * 60 * 60 * 1000; // up to 12 hours on either side
            PreferenceManager.InstanceHolder.INSTANCE.getPrefs().edit().putInt("pref_random_12_hour_offset", randomOffset).apply();
        }
        return randomOffset;
    }


}
