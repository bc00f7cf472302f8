/*
 * Handles every broadcast delivered to the SDK and routes it by action string. Each call first
 * records a receive event in MonitoringStats. For a non-null action it then passes the intent to
 * the network and location helpers (only when data collection is not disabled) and to
 * ReceiverHelper. After that it fetches the SdkController, and only if the controller exists and
 * is ready does it dispatch to one branch per action. Those branches cover transmission, uptime,
 * stats, boot and package-replaced tasks, connectivity changes, database export and overwrite,
 * logging control and debug output.
 */
package com.pelmelix.sdk.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.pelmelix.sdk.obf.AppLogger;
import com.pelmelix.sdk.obf.ReceiverHelper;
import com.pelmelix.sdk.obf.DatabaseStatsReporter;
import com.pelmelix.sdk.obf.MonitoringStats;
import com.pelmelix.sdk.obf.LocationMonitoringHelper;
import com.pelmelix.sdk.obf.NetworkMonitoringHelper;
import com.pelmelix.sdk.obf.SdkController;
import com.pelmelix.sdk.obf.ConnectionState;
import com.pelmelix.sdk.obf.SdkUtils;
import com.pelmelix.sdk.obf.MonitoringTasks;
import com.pelmelix.sdk.obf.DebugInfoPrinter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

// This class receives broadcasts for the SDK application.
public class M2SdkReceiver extends BroadcastReceiver {

    /**
     * Holds the same text as M2SdkReceiver.class.getSimpleName(), which some log calls use
     * instead, so all entries from this class share one tag.
     */
    private static final String TAG = "M2SdkReceiver";
    /**
     * Re-fetched on each onReceive. If SdkController.getInstance throws, the field keeps its
     * earlier value, which is null on this object's first call, so the readiness check then
     * returns early.
     */
    private SdkController m2SDKController = null;

    public static final int ALARM_TRANSMISSION_ID = 45861;

    /**
     * One of two action strings that lead to the same data transmission branch; the other is the
     * literal TRANSMIT_DATA action checked beside it.
     */
    public static final String ALARM_TRANSMISSION_ACTION = "com.pelmelix.m2appinsight.sdk.action.ACTION_TRANSMISSION";

    public static final String ALARM_FLAG = "ALARM_FLAG";


    /**
     * Dispatched to MonitoringTasks.checkRunning, and only once the controller is ready.
     */
    public static final String ACTION_CHECK_RUNNING = "com.pelmelix.m2appinsight.sdk.action.CHECK_RUNNING";

    /**
     * Action to export the logs
     */
    public static final String ACTION_EXPORT_LOGS = "com.pelmelix.sdk.action.ACTION_EXPORT_LOGS";

    /**
     * Action to print the logs information about logs being stored/used by the SDK
     */
    public static final String ACTION_PRINT_LOGS_INFO = "com.pelmelix.sdk.action.ACTION_PRINT_LOGS_INFO";

    /**
     * Action to print the debug info related to sdk
     */
    public static final String ACTION_PRINT_DEBUG_INFO = "com.pelmelix.sdk.action.ACTION_PRINT_DEBUG_INFO";

    // Flag to enable or disable console logging
    private static final String EXTRA_ENABLE_CONSOLE_LOGGING
            = "com.pelmelix.sdk.EXTRA_ENABLE_CONSOLE_LOGGING";

    // Flag to set the console logging level
    private static final String EXTRA_CONSOLE_LOGGING_LEVEL
            = "com.pelmelix.sdk.EXTRA_CONSOLE_LOGGING_LEVEL";

    // Specifies the maximum size of the log file
    private static final String EXTRA_MAX_LOG_FILE_SIZE
            = "com.pelmelix.sdk.EXTRA_MAX_LOG_FILE_SIZE";

    public static final int ALARM_MONITORING_ID = 789452;

    public static final int ALARM_UPTIME_ID = 145638;

    /**
     * Shared AppLogger instance; onReceive writes its debug and warning lines through it.
     */
    AppLogger logger = AppLogger.getInstance();

    /**
     * Set at the start of every onReceive from MonitoringStats.getInstance(context), because a
     * Context is needed and is first available there.
     */
    MonitoringStats monitoringStats;

    /**
     * The helpers are built once per receiver object with this receiver passed in, and each
     * onReceive reuses them.
     */
    NetworkMonitoringHelper networkMonitoringReceiverHelper = new NetworkMonitoringHelper(this);
    LocationMonitoringHelper locationMonitoringReceiverHelper = new LocationMonitoringHelper(this);
    ReceiverHelper m2SdkReceiverHelper = new ReceiverHelper(this);

    /**
     * NewApi suppresses lint's API-level warnings for this method.
     */
    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        monitoringStats = MonitoringStats.getInstance(context);
        // Recorded before the null check, so broadcasts with no action are counted too.
        monitoringStats.recordEvent(MonitoringStats.MonitoringEvent.RECEIVER_ON_RECEIVE);

        String action = intent.getAction();

        // With no action there is nothing to dispatch, so the call only logs and ends.
        if (action == null) {
            logger.logDebug(M2SdkReceiver.class.getSimpleName(), "onReceive", "null");

        } else {


            logger.logDebug(M2SdkReceiver.class.getSimpleName(), "onReceive", action + " - " + this);


            // Network and location helpers see the intent only when data collection is not
            // disabled. ReceiverHelper below runs either way, and all three run before the
            // controller readiness check.
            if (!SdkUtils.isDataCollectionDisabled()) {
                this.logger.logDebug(TAG, "User has opted in to data collection, handle network and location stats");
                networkMonitoringReceiverHelper.handleReceive(context, intent);
                locationMonitoringReceiverHelper.handleReceive(context, intent);
            }

            m2SdkReceiverHelper.handleReceive(context, intent);


            try {
                // Failures are logged and swallowed so that the readiness check below decides what
                // happens next.
                m2SDKController = SdkController.getInstance(context);
            } catch (Exception e) {
                logger.logWarning(TAG, "In onReceive and error getting controller");
                e.printStackTrace();
            }

            // Gate for every action branch below. A missing or not-ready controller ends the call
            // after logging which case applied.
            if (m2SDKController == null || !m2SDKController.isReady()) {

                logger.logWarning(TAG, "In onReceive and controller is not ready - " + (m2SDKController != null ? "not setup - " + m2SDKController : "null"));
                return;
            }

            // Custom SDK actions are matched with equalsIgnoreCase, while platform actions such as
            // boot completed use exact equals.
            if (action.equalsIgnoreCase("com.pelmelix.m2appinsight.sdk.action.ACTION_SUBMIT_MONITORING_STATS")) {
                logger.logDebug(TAG, "ACTION_SUBMIT_MONITORING_STATS");
                MonitoringTasks.submitMonitoringStats(context);
            }

            else  if (action.equalsIgnoreCase("com.pelmelix.m2appinsight.sdk.action.ACTION_RECORD_DEVICE_UPTIME")) {
                logger.logDebug(TAG, "ACTION_RECORD_DEVICE_UPTIME");
                MonitoringTasks.recordDeviceUptime(context);
            }

            else if (action.equalsIgnoreCase(ALARM_TRANSMISSION_ACTION) ||
                    action.equalsIgnoreCase("com.pelmelix.m2appinsight.sdk.action.TRANSMIT_DATA")) {

                // The transmit event is recorded and transmitData is called only when
                // SdkUtils.shouldTransmitData returns true; otherwise the broadcast is ignored.
                if (SdkUtils.shouldTransmitData()) {
                    logger.logDebug(TAG, "Transmit Data to Server");
                    monitoringStats.recordEvent(MonitoringStats.MonitoringEvent.SERVICE_TRANSMIT_DATA);
                    m2SDKController.transmitData();
                }
            }

            else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                MonitoringTasks.onBootCompleted(context);
            }

            else if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                MonitoringTasks.onPackageReplaced(context);

            }
            else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    || action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                // Counted for both the connectivity and the Wi-Fi state broadcasts, whether or not
                // the state actually changed.
                monitoringStats.recordEvent(MonitoringStats.MonitoringEvent.RECEIVER_ON_RECEIVE_CONNECTION_CHANGED);


                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                // Connection state differs from the last known one: let the controller react off the main thread
                if (networkInfo.isConnected() != ConnectionState.getInstance().isConnected) {

                    // reconnect runs on a new thread so it does not block onReceive. The thread
                    // uses getCurrentInstance rather than getInstance(context) and skips the call
                    // when it returns null. Exceptions are only printed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SdkController sdkController = SdkController.getCurrentInstance();

                                if (sdkController != null) {
                                    sdkController.reconnect();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }


            } else if (action.equalsIgnoreCase("com.pelmelix.sdk.action.EXPORT_DATABASE")) {

                // Two exports happen in a row. First SdkUtils.exportDatabase writes to the app's
                // external files directory, and any failure there, including a missing directory,
                // is caught and logged. Then the raw appMonitor file is copied below.
                try {
                    final String DBExportPath = SdkUtils.exportDatabase(
                            context.getExternalFilesDir(null).getPath());

                    logger.logDebug(TAG, "Database Exported to " + DBExportPath);
                } catch (Exception e) {
                    logger.logError(TAG, "Export Database", e);
                }

                File sd = context.getExternalFilesDir(null);

                // getExternalFilesDir returns null when external storage is unavailable, and the
                // copy is then skipped entirely.
                if (sd == null) {
                    return;
                }


                String sdPath = sd.getPath();

                File currentDBPath = new File(sdPath + File.separator + "M2AppMonitorDB.sqlite");
                // Source is the appMonitor file in this app's own databases directory; the
                // destination is M2AppMonitorDB.sqlite in the external files directory.
                File newDb = new File("/data/data/" + context.getPackageName() + "/databases" + File.separator + "appMonitor");

                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {

                    inputStream = new FileInputStream(newDb);

                    outputStream = new FileOutputStream(currentDBPath);

                    // Copy the bits from input stream to output stream
                    byte[] buf = new byte[1024];
                    int len;
                    // Copies in 1024-byte chunks until read returns -1 at end of file. A 2500-byte
                    // file takes three writes of 1024, 1024 and 452 bytes.
                    while ((len = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }

                    logger.logDebug(TAG, "Exported Database From: " + "/data/data/" + context.getPackageName() + "/databases");

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Each stream is closed in its own try, so a failure closing the input still
                    // lets the output be closed.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            else if (action.equalsIgnoreCase("com.pelmelix.sdk.ControlAction")) {

                String packageNameAction = intent.getStringExtra("com.pelmelix.sdk.package_name");
                String controlAction = intent.getStringExtra("com.pelmelix.sdk.action");

                // Control commands are applied only when both extras are present and the package
                // name equals this app's package exactly (compareTo returns 0 only for equal
                // strings). Other broadcasts of this action are ignored silently.
                if (packageNameAction != null && controlAction != null
                        && packageNameAction.compareTo(context.getApplicationContext().getPackageName()) == 0) {

                    // Same SdkUtils export as the EXPORT_DATABASE action, but without the raw file
                    // copy.
                    if (controlAction.compareTo("exportDatabase") == 0) {
                        try {
                            final String DBExportPath = SdkUtils.exportDatabase(context.getExternalFilesDir(null).getPath());

                            logger.logDebug(TAG, "Database Exported to " + DBExportPath);
                        } catch (Exception e) {
                            logger.logError(TAG, "Export Database", e);
                        }
                    }

                    else if (controlAction.compareTo("overwriteDatabase") == 0) {


                        // Reverses the export direction: the external M2AppMonitorDB.sqlite is
                        // copied over the appMonitor file in the databases directory. The guard
                        // above makes packageNameAction equal this app's package.
                        File sd = context.getExternalFilesDir(null);

                        if (sd == null) {
                            return;
                        }


                        String sdPath = sd.getPath();

                        File currentDBPath = new File(sdPath + File.separator + "M2AppMonitorDB.sqlite");
                        File newDb = new File("/data/data/" + packageNameAction + "/databases" + File.separator + "appMonitor");

                        InputStream inputStream = null;
                        OutputStream outputStream = null;
                        try {

                            // If the external file is missing, FileNotFoundException is printed
                            // and the database file is left untouched, because the output stream
                            // is never opened.
                            inputStream = new FileInputStream(currentDBPath);

                            outputStream = new FileOutputStream(newDb);

                            // Copy the bits from input stream to output stream
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = inputStream.read(buf)) > 0) {
                                outputStream.write(buf, 0, len);
                            }

                            logger.logDebug(TAG, "Overwrote Database From: " + "/data/data/" + packageNameAction + "/databases");

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    else if (controlAction.compareTo("enableLogging") == 0) {


                        // Each logging setting changes only when its extra is present, so a
                        // broadcast can update one setting without resetting the others.
                        if (intent.hasExtra(EXTRA_ENABLE_CONSOLE_LOGGING)) {
                            AppLogger.setConsoleLoggingEnabled(context, intent.getBooleanExtra(EXTRA_ENABLE_CONSOLE_LOGGING, false));
                        }

                        if (intent.hasExtra(EXTRA_CONSOLE_LOGGING_LEVEL)) {
                            AppLogger.setConsoleLoggingLevel(context, intent.getIntExtra(EXTRA_CONSOLE_LOGGING_LEVEL, 0));
                        }

                        if (intent.hasExtra(EXTRA_MAX_LOG_FILE_SIZE)) {
                            // The 1048576 (1024 × 1024) default applies only when the extra exists
                            // but cannot be read as a long.
                            AppLogger.setMaxLogFileSize(context, intent.getLongExtra(EXTRA_MAX_LOG_FILE_SIZE, 1048576L));
                        }

                    }

                    else if (controlAction.compareTo("broadcastStats") == 0) {

                        // The report time defaults to now, and an hour of -1 marks that no hour
                        // was given. Example: a time of 09:30 with hour 14 becomes 14:30 on the
                        // same day, minutes unchanged, and is passed to broadcastStatsForHour.
                        long reportDateMillis = intent.getLongExtra("com.pelmelix.m2appinsight.sdk.reportDate", Calendar.getInstance().getTimeInMillis());
                        int reportDateHour = intent.getIntExtra("com.pelmelix.m2appinsight.sdk.reportDate.hour", -1);

                        Calendar reportDate = Calendar.getInstance();
                        reportDate.setTimeInMillis(reportDateMillis);
                        if (reportDateHour != -1) {
                            reportDate.set(Calendar.HOUR_OF_DAY, reportDateHour);
                        }

                        // Without an hour extra the whole date is broadcast through broadcastStats
                        // rather than a single hour.
                        if (reportDateHour != -1) {
                            MonitoringStats.getInstance(context).broadcastStatsForHour(reportDate.getTime());
                        }
                        else {
                            MonitoringStats.getInstance(context).broadcastStats(reportDate.getTime());
                        }
                    }
                }
            }

            else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {

                // Screen on and off are only logged, at warning level, and trigger no other work.
                logger.logWarning(TAG, "SCREEN ON");
            }

            else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {

                logger.logWarning(TAG, "SCREEN OFF");
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_LOGS_INFO)) {

                AppLogger.printLogsInfo(context);
            }

            else if (action.equalsIgnoreCase(ACTION_EXPORT_LOGS)) {

                AppLogger.exportLogs(context);
            }

            else if (action.equalsIgnoreCase(ACTION_PRINT_DEBUG_INFO)) {

                // The debug, log info and database stats actions each delegate to one static call,
                // with no extras read from the intent.
                DebugInfoPrinter.printDebugInfo();
            }

            else if (action.equalsIgnoreCase("com.pelmelix.sdk.status.action.OUTPUT_DATABASE_STATS")) {

                DatabaseStatsReporter.reportDatabaseStats(context);
            }

            else if (action.equalsIgnoreCase(ACTION_CHECK_RUNNING)) {
                logger.logDebug(TAG, "ACTION_CHECK_RUNNING");
                // If no branch matches the action, nothing more happens after the helpers have
                // run.
                MonitoringTasks.checkRunning(context);
            }
        }
    }

}
