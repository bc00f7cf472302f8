/*
 * Keeps measurement routines as rows of the "routines" SQLite table and reacts to incoming events
 * by running measurements, starting and stopping monitors, and tracking interruption and waiting
 * state. performTasksForEvent is the main entry point: it checks uploads, runs time-based
 * routines, refreshes interruption state, runs measurements tied to the event and finally starts
 * that event's monitors. registerOrUpdateRoutine, removeRoutine and resetRoutines change the table
 * and then call clearCaches, so the per-event and per-routine maps are rebuilt lazily from the
 * table on the next event. Repeated runs are held back either by the in-memory lastRunTimes map or
 * by the LAST_RUN column, depending on the configured duplication method.
 */
package com.raltatia.datacollection.routines;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.configurations.ConfigImpl;
import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.exceptions.Exceptions;
import com.raltatia.datacollection.interrupters.Session;
import com.raltatia.datacollection.jobs.JobUtils;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.VideoMeasurementInstruction;
import com.raltatia.datacollection.measurements.continuous.ContinuousMonitor;
import com.raltatia.datacollection.measurements.templates.HasRequiredListeners;
import com.raltatia.datacollection.schedules.MonitorInstruction;
import com.raltatia.datacollection.schedules.PeriodicMonitorInstruction;
import com.raltatia.datacollection.schedules.Schedule;
import com.raltatia.datacollection.schedules.ScheduleByEvent;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.schedules.ScheduleManager.Event;
import com.raltatia.datacollection.schedules.ScheduleOneShot;
import com.raltatia.datacollection.schedules.SchedulePeriodic;
import com.raltatia.datacollection.schedules.TimeBasedSchedule;
import com.raltatia.datacollection.schedules.timebased.AlarmDatabase;
import com.raltatia.datacollection.schedules.timebased.OneShotReceiver;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;
import com.raltatia.datacollection.sending.AllDataUploader;
import com.raltatia.datacollection.sending.DailyDataSender;
import com.raltatia.datacollection.sending.DailySendingConfig;
import com.raltatia.datacollection.sending.SendSingleDatabase;
import com.raltatia.datacollection.sending.SendingConfig;
import com.raltatia.datacollection.sending.SendingDatabase;
import com.raltatia.datacollection.threading.RunMeasurementRunnable;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.datacollection.utils.PreferenceManager;
import com.raltatia.sdk.current.common.DeviceApi;
import com.raltatia.sdk.current.common.configurations.Config;
import com.raltatia.sdk.current.common.configurations.VideoTestConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Callers normally reach the shared instance through getInstance; the constructor is public, so a
 * separately constructed instance gets its own maps while still sharing the database singletons.
 */
public class RoutineManager
        implements RoutineManagerInterface {
    /**
     * Monitor instructions per event, filled by runMonitorsForEvent from the table; an event whose
     * list was built is not queried again until clearCaches runs, even if interruption flags
     * change in between.
     */
    public final Map<Event, List<MonitorInstruction>> monitorsByEvent = new HashMap<>();
    /**
     * Per routine name, the events taken from that routine's rows whose IS_WAITING is 0 or more;
     * runTimeBasedRoutine fills it and refuses to run while any of these events is missing.
     */
    public final Map<String, List<Event>> eventsToWaitFor = new HashMap<>();
    /**
     * Per event, whether any of its rows has an interrupter value of 0 or 1, as computed in
     * performTasksForEvent.
     */
    public final Map<Event, Boolean> interrupterCache = new HashMap<>();
    /**
     * Per non-time-based event, the measurement instructions of its uninterrupted rows; the same
     * instruction objects are reused on every arrival of the event.
     */
    public final Map<Event, List<MeasurementInstruction>> measurementsByEvent = new HashMap<>();
    /**
     * Per routine name, the measurement instructions built for time-based runs; video routines and
     * empty lists are re-read from the table on each run.
     */
    public final Map<String, List<MeasurementInstruction>> measurementCache = new HashMap<>();
    /**
     * Per event, whether any of its rows has an IS_WAITING value that is neither null nor the
     * empty string; only when true does the narrower IS_WAITING = 1 query run.
     */
    public final Map<Event, Boolean> waitingCache = new HashMap<>();
    /**
     * Per routine name, whether the alarms table holds a row for it; clearCaches does not reset
     * this map, so once a name is looked up, later hasAlarm calls on this instance reuse that
     * answer.
     */
    public final Map<String, Boolean> alarmExistsCache = new HashMap<>();
    /**
     * Epoch milliseconds of the last accepted run per routine name, used only by duplication
     * method 1; it is written from the delayed rerun thread as well as from the caller's thread.
     */
    public final Map<String, Long> lastRunTimes = new ConcurrentHashMap<>();
    public final ConfigManager configManager;
    /**
     * Both database fields hold the shared singletons, so every method here reads and writes the
     * same routines and alarms tables.
     */
    public RoutineDatabase routineDatabase = RoutineDatabase.getInstance();
    public AlarmDatabase alarmDatabase = AlarmDatabase.getInstance();
    public ScheduleManager scheduleManager = new ScheduleManager();

    public RoutineManager() {
        this.configManager = ConfigManager.getInstance();
    }

    /**
     * Returns the instance held by SingletonHolder, which is created the first time this method
     * touches that holder class.
     */
    public static RoutineManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Records the run time before running, but only for routines that have an alarm row; LAST_RUN
     * is what shouldRunUsingDatabase later compares against.
     */
    public void runMeasurement(MeasurementInstruction paramMeasurementInstruction) {
        String name = paramMeasurementInstruction.routineName;
        if (hasAlarm(name)) {
            RoutineDatabase routineDatabase = this.routineDatabase;
            long lastRunTime = System.currentTimeMillis();
            ContentValues localContentValues = new ContentValues();
            localContentValues.put(RoutineDatabase.Field.LAST_RUN.name(), Long.valueOf(lastRunTime));
            // A routine is stored as several rows, and the update stamps every row with this name,
            // so whichever row shouldRunUsingDatabase finds first carries the same time.
            routineDatabase.getDatabase().update("routines", localContentValues, RoutineDatabase.Field.NAME + " = ?", new String[]{String.valueOf(name)});
        }
        // run() is called directly, so the measurement executes on the caller's thread and this
        // method returns only after it finishes.
        new RunMeasurementRunnable(paramMeasurementInstruction).run();
    }

    /**
     * Deletes alarm rows whose names do not belong to a routine registered under the given event.
     * Example: for PERIODIC with routines r1 and r2 the placeholders become "?,?" and the delete
     * keeps only alarms named r1 or r2. The filter covers one event at a time, so alarms of
     * routines stored under other events are deleted as well.
     */
    public final void removeStaleAlarms(String paramString) {
        ArrayList<String> localArrayList = new ArrayList<>();
        SQLiteDatabase localSQLiteDatabase = this.routineDatabase.getDatabase();
        StringBuilder localStringBuilder = new StringBuilder("select ");
        localStringBuilder.append(RoutineDatabase.Field.NAME).append(" from ").append("routines").append(" where ");
        // The EVENT value is bound as a parameter, and "group by 1" yields each routine name once
        // even when it has several rows for that event.
        Cursor localCursor = localSQLiteDatabase.rawQuery(localStringBuilder.append(RoutineDatabase.Field.EVENT).append(" is not null  AND ").append(RoutineDatabase.Field.EVENT).append("=? group by 1;").toString(), new String[]{String.valueOf(paramString)});
        if (localCursor.moveToFirst()) {
            do {
                localArrayList.add(String.valueOf(localCursor.getString(0)));
            } while (localCursor.moveToNext());
        }
        localCursor.close();
        // With no matching routine, one empty-string value is bound so the placeholder list has
        // one entry; every alarm whose name is not empty is then deleted.
        if (localArrayList.isEmpty()) {
            localArrayList.add("");
        }
        String placeholders = TextUtils.join(",", Collections.nCopies(localArrayList.size(), "?"));
        AlarmDatabase.database.delete("alarms", AlarmDatabase.Field.NAME + " not in (" + placeholders + ")", localArrayList.toArray(new String[0]));
    }

    /**
     * Stops every time-based trigger: the one-shot alarm through its receiver intent, each
     * periodic alarm named in the alarms table, and every in-process Timer held by
     * PeriodicReceiver.
     */
    @Override
    public void cancelAllAlarms() {
        OneShotReceiver.getInstance().cancelAlarm(new Intent(RaltaTiaNdcSdk.context, OneShotReceiver.class));
        PeriodicReceiver periodicReceiver = PeriodicReceiver.getInstance();
        AlarmDatabase database = AlarmDatabase.getInstance();
        // The names are read into a list and the cursor is closed before cancelAlarms receives
        // them.
        Cursor cursor = AlarmDatabase.database.rawQuery(new StringBuilder("select ").append(AlarmDatabase.Field.NAME.name()).append(" from ").append("alarms").toString(), null);
        ArrayList<String> alarmNames = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                alarmNames.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        periodicReceiver.cancelAlarms(database, alarmNames);
        // Timer.cancel drops tasks that have not started yet; clearing the map afterwards means
        // later lookups find no timer for any name.
        for (Timer timer : PeriodicReceiver.timers.values()) {
            timer.cancel();
        }
        PeriodicReceiver.timers.clear();
    }

    /**
     * Empties the seven lazily filled maps so the next event rebuilds them from the current table;
     * clearing lastRunTimes also lets every routine pass the method 1 duplicate check once more.
     */
    public void clearCaches() {
        this.measurementCache.clear();
        this.waitingCache.clear();
        this.measurementsByEvent.clear();
        this.monitorsByEvent.clear();
        this.interrupterCache.clear();
        this.eventsToWaitFor.clear();
        this.lastRunTimes.clear();
    }

    /**
     * True only for the exact, case-sensitive names "video" and "video_wifi"; a null name throws a
     * NullPointerException.
     */
    public final boolean isVideoRoutine(String paramString) {
        if (!paramString.equals("video")) {
            return paramString.equals("video_wifi");
        }
        return true;
    }

    /**
     * Builds the event's monitor list on first use from two queries, caches it, then starts every
     * monitor in it. For REFRESH_BASE_ROUTINES the continuous listeners of routines with no
     * interrupted row are started first.
     */
    public void runMonitorsForEvent(Event paramEvent) {
        if (paramEvent == Event.REFRESH_BASE_ROUTINES) {
            startOrStopContinuousMonitors(routineDatabase, RoutineDatabase.Status.NOT_INTERRUPTED);
        }
        List<MonitorInstruction> localList = this.monitorsByEvent.get(paramEvent);
        // Null means the event has not been looked up yet; an empty result is cached too, so
        // events without rows are not queried again.
        if (localList == null) {
            RoutineDatabase database = this.routineDatabase;
            SQLiteDatabase sqLiteDatabase = database.getDatabase();
            ArrayList<MonitorInstruction> monitorInstructions = new ArrayList<>();
            StringBuilder builder = new StringBuilder("select ");
            builder.append(RoutineDatabase.Field.SCHEDULE).append(" from ").append("routines").append(" where ");
            // Rows whose SCHEDULE names another event become plain monitor instructions; a null
            // INTERRUPTED counts as not interrupted, and time-based schedules are left to the
            // second query.
            Cursor cursor = sqLiteDatabase.rawQuery(builder.append(RoutineDatabase.Field.EVENT).append(" = '").append(paramEvent)
                    .append("' and ").append(RoutineDatabase.Field.SCHEDULE).append(" is not null  and (")
                    .append(RoutineDatabase.Field.INTERRUPTED).append(" <> 1 or ")
                    .append(RoutineDatabase.Field.INTERRUPTED).append(" is null ) and ")
                    .append(RoutineDatabase.Field.SCHEDULE).append(" <> '").append(Event.PERIODIC)
                    .append("' and ").append(RoutineDatabase.Field.SCHEDULE).append(" <> '")
                    .append(Event.ONE_SHOT).append("' group by 1 ;").toString(), null);
            if (cursor.moveToFirst()) {
                do {
                    monitorInstructions.add(new MonitorInstruction(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            StringBuilder builder1 = new StringBuilder();
            builder1.append("select ");
            builder1.append(RoutineDatabase.Field.NAME);
            builder1.append(", ");
            builder1.append(RoutineDatabase.Field.PDC_DELAY);
            builder1.append(", ");
            builder1.append(RoutineDatabase.Field.PDC_PERIOD).append("  from ").append("routines").append(" where ");
            // Second query: the name, delay and period of this event's uninterrupted PERIODIC or
            // ONE_SHOT rows, which the next call turns into time-based instructions.
            Cursor cursor1 = sqLiteDatabase.rawQuery(builder1.append(RoutineDatabase.Field.EVENT).append(" = '").append(paramEvent)
                    .append("' and (").append(RoutineDatabase.Field.SCHEDULE).append(" = '")
                    .append(Event.PERIODIC).append("' OR ").append(RoutineDatabase.Field.SCHEDULE)
                    .append(" = '").append(Event.ONE_SHOT).append("' )  and (")
                    .append(RoutineDatabase.Field.INTERRUPTED).append(" <> 1 or ")
                    .append(RoutineDatabase.Field.INTERRUPTED).append(" is null );").toString(), null);
            // The cursor stays open until the call returns, since the time-based instructions are
            // read from it there; the returned list, not the local one, is what gets cached and
            // started.
            localList = database.addTimeBasedMonitorInstructions(monitorInstructions, cursor1);
            cursor1.close();
            this.monitorsByEvent.put(paramEvent, localList);
        }
        for (MonitorInstruction instruction : localList) {
            scheduleManager.startMonitor(instruction);
        }
    }

    /**
     * On API 26 and above, cancels each pending job returned by JobUtils.getPendingJobs by its id;
     * on older versions no job is cancelled.
     */
    @Override
    @SuppressLint("NewApi")
    public void cancelJobs() {
        DeviceApi.getInstance();
        if (Build.VERSION.SDK_INT >= 26) {
            JobScheduler jobScheduler = RaltaTiaNdcSdk.context.getSystemService(JobScheduler.class);
            // The raw double cast only changes the compile-time element type; each element is
            // still used as a JobInfo.
            for (JobInfo jobInfo : (List<JobInfo>) (List) JobUtils.getPendingJobs(jobScheduler)) {
                jobScheduler.cancel(jobInfo.getId());
            }
        }
    }

    /**
     * Answers from alarmExistsCache when the name is present; otherwise counts alarms rows with
     * this NAME and caches whether the count is above zero.
     */
    public final boolean hasAlarm(String paramString) {
        Map<String, Boolean> localMap = this.alarmExistsCache;
        if (localMap != null && localMap.containsKey(paramString)) {
            return this.alarmExistsCache.get(paramString).booleanValue();
        }
        SQLiteStatement statement = AlarmDatabase.database.compileStatement(new StringBuilder("select count(*) from alarms where ")
                .append(AlarmDatabase.Field.NAME.name()).append(" = ?").toString());
        statement.bindString(1, String.valueOf(paramString));
        boolean exists = statement.simpleQueryForLong() > 0L;
        this.alarmExistsCache.put(paramString, exists);
        return exists;
    }

    /**
     * Runs one time-based routine by name. With duplication method 2 the LAST_RUN check can stop
     * it at once; it also stops when any event the routine waits for is not currently held by
     * scheduleManager; otherwise it loads the routine's measurements and passes each to
     * runInstruction. The event argument is used only in a string built here, so the stored rows
     * alone decide what runs.
     */
    public void runTimeBasedRoutine(Event paramEvent, String paramString) {
        new StringBuilder("runTimeBasedMeasurement() called with: event = [").append(paramEvent).append("], routineName = [").append(paramString).append("]").toString();
        int duplicationMethod = configManager.config.getDuplicationMethod();
        long duplicationThreshold = configManager.config.getDuplicationThreshold();
        // Method 2 is checked once per routine against the database; runInstruction then runs
        // without its in-memory check, which applies only to method 1.
        if ((duplicationMethod == 2) && (!shouldRunUsingDatabase(System.currentTimeMillis(), routineDatabase, paramString, duplicationThreshold))) {
            return;
        }
        List<Event> localList = eventsToWaitFor.get(paramString);
        if (localList == null) {
            ArrayList<Event> events = new ArrayList<>();
            SQLiteDatabase database = routineDatabase.getDatabase();
            StringBuilder builder = new StringBuilder("select ");
            builder.append(RoutineDatabase.Field.EVENT).append(" from ").append("routines").append(" where ");
            builder.append(RoutineDatabase.Field.NAME).append("=?").append(" and ");
            // IS_WAITING >= 0 selects the routine's wait-for rows; rows with a null IS_WAITING are
            // not selected, because a comparison with null is never true in SQL.
            Cursor cursor = database.rawQuery(builder.append(RoutineDatabase.Field.IS_WAITING).append(">=0").toString(),
                    new String[]{String.valueOf(paramString)});
            if (cursor.moveToFirst()) {
                do {
                    // Event.valueOf throws IllegalArgumentException if a stored EVENT string is
                    // not a constant name of Event.
                    events.add(Event.valueOf(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            new StringBuilder("getEventsToWaitFor() returned: ").append(events).toString();
            eventsToWaitFor.put(paramString, events);
            localList = events;
        }
        // Stops at the first missing event. Example: waiting for [A, B] with only A held, the B
        // row is marked waiting, B monitoring starts and nothing runs; when B later arrives,
        // performTasksForEvent clears the flag and calls this method again after two seconds.
        for (Event event : localList) {
            boolean hasMonitoredEvent = scheduleManager.hasEvent(event);
            if (!hasMonitoredEvent) {
                new StringBuilder("[").append(paramString).append("] needs ").append(event).append(" event but doesn't have it -> not running").toString();
                routineDatabase.setWaitingForEvent(paramString, event, true);
                event.startMonitoring();
                return;
            }
        }
        localList.isEmpty();
        List<MeasurementInstruction> arrayOfMeasurementInstruction = measurementCache.get(paramString);
        new StringBuilder("measurements from cache ").append(arrayOfMeasurementInstruction).toString();
        // Video routines are always re-read, so each run picks up the VideoTestConfig currently
        // held by ConfigManager; a cached empty list is re-read as well.
        if (arrayOfMeasurementInstruction == null || arrayOfMeasurementInstruction.isEmpty() || isVideoRoutine(paramString)) {
            ArrayList<MeasurementInstruction> instructions = new ArrayList<>();
            SQLiteDatabase database = routineDatabase.getDatabase();
            StringBuilder builder = new StringBuilder("select ");
            builder.append(RoutineDatabase.Field.NAME);
            builder.append(", ");
            builder.append(RoutineDatabase.Field.MEASUREMENT);
            builder.append(", ");
            builder.append(RoutineDatabase.Field.SAVE).append(" from ").append("routines").append(" where (");
            builder.append(RoutineDatabase.Field.EVENT);
            builder.append(" = '");
            builder.append(Event.PERIODIC);
            builder.append("' or ");
            builder.append(RoutineDatabase.Field.EVENT);
            builder.append(" = '");
            builder.append(Event.ONE_SHOT);
            builder.append("') and ");
            builder.append(RoutineDatabase.Field.NAME).append(" = ?").append("  and ");
            // Only this routine's rows with a PERIODIC or ONE_SHOT event, a measurement and no
            // interrupted flag become instructions.
            Cursor cursor = database.rawQuery(builder.append(RoutineDatabase.Field.MEASUREMENT)
                    .append(" is not null  and (").append(RoutineDatabase.Field.INTERRUPTED).append(" <> 1 or ")
                    .append(RoutineDatabase.Field.INTERRUPTED).append(" is null );").toString(),
                    new String[]{String.valueOf(paramString)});
            if (cursor.moveToFirst()) {
                do {
                    MeasurementManager.MeasurementClass measurementClass = routineDatabase.getMeasurementClass(cursor.getString(1));
                    new StringBuilder("measurementClass from database: ").append(measurementClass).toString();
                    // Only a stored SAVE value of 1 means save; 0, null or any other value gives
                    // false.
                    boolean save = cursor.getInt(2) == 1;
                    // For video measurement classes the stored class is swapped for the class
                    // whose configured name matches the current video test name; when no entry
                    // matches, the class passed on stays null.
                    if (RoutineDatabase.videoMeasurementClasses.contains(measurementClass)) {
                        ConfigManager videoConfigManager = ConfigManager.InstanceHolder.instance;
                        VideoTestConfig videoTestConfig = videoConfigManager.getVideoTestConfig(videoConfigManager.getSdkConfig());
                        String testName = videoTestConfig.name;
                        MeasurementManager.MeasurementClass videoMeasurementClass = null;
                        // Look up the measurement class whose name matches the configured video test
                        for (Map.Entry<MeasurementManager.MeasurementClass, String> entry : ConfigManager.measurementClassNames.entrySet()) {
                            if (entry.getValue().equals(testName)) {
                                videoMeasurementClass = entry.getKey().getType();
                                break;
                            }
                        }
                        MeasurementInstruction instruction = new VideoMeasurementInstruction(videoMeasurementClass, save, videoTestConfig, null);
                        // The video constructor takes no routine name, so it is set here;
                        // runInstruction keys lastRunTimes and runMeasurement looks up alarms by
                        // this name.
                        instruction.routineName = paramString;
                        instructions.add(instruction);
                    } else if (measurementClass != null) {
                        // Rows whose measurement string yields no class are left out, so a routine
                        // with only such rows runs nothing.
                        instructions.add(new MeasurementInstruction(cursor.getString(0), measurementClass, save));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // The list is cached even for video routines, though the check above makes them
            // re-read it on every run.
            measurementCache.put(paramString, instructions);
            arrayOfMeasurementInstruction = instructions;
        }
        arrayOfMeasurementInstruction.size();
        for (MeasurementInstruction instruction : arrayOfMeasurementInstruction) {
            runInstruction(instruction, duplicationMethod, duplicationThreshold);
        }
    }

    /**
     * Starts or stops the continuous listeners of routines chosen by a HAVING clause that
     * getMeasurementInstructions applies. INTERRUPTED picks groups whose lowest INTERRUPTED is 1,
     * meaning every row is interrupted; otherwise it picks groups whose highest value is 0 or
     * null. Example: rows 1 and 1 are stopped, rows 0 and null are started, and rows 1 and 0 fall
     * in neither set.
     */
    public void startOrStopContinuousMonitors(RoutineDatabase paramRoutineDatabase, RoutineDatabase.Status status) {
        new StringBuilder("startStopContinuousMonitors() called with: routineDatabase = [").append(paramRoutineDatabase).append("], status = [").append(status).append("]").toString();
        String havingClause = status == RoutineDatabase.Status.INTERRUPTED
                ? new StringBuilder(" having (min(").append(RoutineDatabase.Field.INTERRUPTED).append(")=1 and min(")
                .append(RoutineDatabase.Field.INTERRUPTED).append(") is not null) ").toString()
                : new StringBuilder(" having (max(").append(RoutineDatabase.Field.INTERRUPTED).append(")=0 or max(")
                .append(RoutineDatabase.Field.INTERRUPTED).append(") is  null) ").toString();
        List<MeasurementInstruction> instructions = paramRoutineDatabase.getMeasurementInstructions(havingClause);
        for (MeasurementInstruction instruction : instructions) {
            // Each instruction's measurement is cast to HasRequiredListeners, so a measurement not
            // implementing it throws ClassCastException here.
            for (ContinuousMonitor localContinuousMonitor : ((HasRequiredListeners) instruction.measurement).getRequiredListeners()) {
                if (status == RoutineDatabase.Status.NOT_INTERRUPTED) {
                    localContinuousMonitor.start();
                } else if (status == RoutineDatabase.Status.INTERRUPTED) {
                    localContinuousMonitor.stop();
                } else {
                    // Any other status gets the not-interrupted HAVING clause and throws here only
                    // if some selected instruction has at least one listener; with no listeners
                    // the call returns quietly.
                    throw new IllegalStateException("Status must be NOT_INTERRUPTED or INTERRUPTED for starting/stopping ContinuousMonitors");
                }
            }
        }
    }

    /**
     * Handles one event in a fixed order: sending checks, an early return for EMPTY, the
     * time-based run, refresh work, interruption updates, overdue periodic runs on refresh,
     * measurements for non-time-based events and last the event's monitors.
     */
    @Override
    public void performTasksForEvent(final Event paramEvent, String paramString) {
        new StringBuilder("performTasksForEvent() called with: event = [").append(paramEvent).append("], routineName = [").append(paramString).append("] From thread: ").append(Thread.currentThread().getId()).append(" isMainThread [").append(Looper.myLooper() == Looper.getMainLooper()).append("]").toString();
        ConfigImpl localConfigImpl = ConfigManager.getInstance().config;

        AllDataUploader allDataUploader = new AllDataUploader(localConfigImpl);
        Config uploaderConfig = allDataUploader.config;
        SendingConfig localSendingConfig = SendingConfig.InstanceHolder.instance;
        // The uploader's config is placed into the shared SendingConfig before shouldSend reads
        // it, so the send decision uses the current SDK config.
        localSendingConfig.config = uploaderConfig;
        // A new upload starts only when none is flagged as running, so events arriving during an
        // upload do not start a second one.
        if (localSendingConfig.shouldSend() && !AllDataUploader.UploadTask.isRunning) {
            AllDataUploader.startUpload();
        }
        if (DailySendingConfig.shouldSend(allDataUploader.config, SendingDatabase.getInstance())) {
            DailyDataSender localDailyDataSender = new DailyDataSender(Exceptions.checkNotNull(PreferenceManager.InstanceHolder.instance), allDataUploader.config);
            SendingDatabase.RowInserter localRowInserter = new SendingDatabase.RowInserter();
            localRowInserter.schedule = SendSingleDatabase.SendSchedule.DAILY;
            // The daily send runs on a new thread each time shouldSend allows it, so this method
            // does not wait for it.
            new Thread(new DailyDataSender.SendRunnable(localDailyDataSender, localRowInserter)).start();
        }
        // EMPTY only triggers the sending checks above; it runs no routine, measurement or
        // monitor.
        if (paramEvent == Event.EMPTY) {
            return;
        }
        // Time-based events run the named routine, and the code then carries on into the later
        // blocks, so the same event's monitors are still started at the end.
        if (paramEvent.isTimeBased()) {
            runTimeBasedRoutine(paramEvent, paramString);
        }
        // On refresh, interruption state is recomputed for each interrupter event that
        // scheduleManager currently has, event monitoring is reset, and events that routines still
        // wait for are monitored again.
        if (paramEvent == Event.REFRESH_BASE_ROUTINES) {
            ArrayList<String> interrupterEvents = new ArrayList<>();
            SQLiteDatabase database = routineDatabase.getDatabase();
            StringBuilder builder = new StringBuilder("select ");
            builder.append(RoutineDatabase.Field.EVENT).append(" from ").append("routines").append(" where ");
            // INTERRUPTER = 1 rows are the interrupter rows written by registerOrUpdateRoutine for
            // each session; grouping yields each interrupter event once.
            Cursor cursor = database.rawQuery(builder.append(RoutineDatabase.Field.INTERRUPTER)
                    .append(" is not null  and ").append(RoutineDatabase.Field.INTERRUPTER).append(" = 1  group by 1 ;")
                    .toString(), null);
            if (cursor.moveToFirst()) {
                do {
                    interrupterEvents.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (String stringEvent : interrupterEvents) {
                if (scheduleManager.hasEvent(Event.valueOf(stringEvent))) {
                    routineDatabase.updateInterruptedState(stringEvent);
                }
            }
            // Monitoring of manifest-receiver events is stopped before the waiting events are
            // restarted below, so an event that is still waited for ends up monitored.
            for (Event event : Event.getEventsWithManifestReceivers()) {
                event.stopMonitoring();
            }
            ArrayList<Event> waitingEvents = new ArrayList<>();
            SQLiteDatabase database1 = routineDatabase.getDatabase();
            StringBuilder builder1 = new StringBuilder("select ");
            builder1.append(RoutineDatabase.Field.EVENT).append(" from ").append("routines").append(" where ");
            // Only rows flagged IS_WAITING = 1, set by runTimeBasedRoutine when a needed event is
            // missing, are restarted; the same event may appear more than once.
            Cursor cursor1 = database1.rawQuery(builder1.append(RoutineDatabase.Field.IS_WAITING).append("=1")
                    .toString(), null);
            if (cursor1.moveToFirst()) {
                do {
                    waitingEvents.add(Event.valueOf(cursor1.getString(0)));
                } while (cursor1.moveToNext());
            }
            cursor1.close();
            new StringBuilder("getEventsCurrentlyWaiting() returned: ").append(waitingEvents).toString();
            for (Event event : waitingEvents) {
                event.startMonitoring();
            }
        }
        // The flag is computed once per event until clearCaches. max(interrupter) is null when the
        // event has no rows or only null values, giving false; a "0" or "1", including "1" over a
        // mix of 0 and 1, gives true.
        Boolean localBoolean = interrupterCache.get(paramEvent);
        if (localBoolean == null) {
            new StringBuilder("eventHasInterruptersOrUninterrupters() called with: event = [").append(paramEvent).append("]").toString();
            String maxInterrupter = routineDatabase.getDatabase().compileStatement("select max(interrupter) from routines where event ='" + paramEvent + "'")
                    .simpleQueryForString();
            boolean hasInterrupters;
            if (maxInterrupter != null) {
                hasInterrupters = maxInterrupter.equals("1") || maxInterrupter.equals("0");
            } else {
                hasInterrupters = false;
            }
            localBoolean = hasInterrupters;
            interrupterCache.put(paramEvent, localBoolean);
        }
        if (localBoolean.booleanValue()) {
            // The two flags report whether some routines became interrupted or uninterrupted
            // through this event; both can be true, in which case listeners are stopped first and
            // then started.
            RoutineDatabase.InterruptedChanges changes = routineDatabase.updateInterruptedState(paramEvent.name());
            boolean bool1 = changes.interruptedChanged;
            boolean bool2 = changes.uninterruptedChanged;
            // On a new interruption: continuous listeners of fully interrupted routines stop,
            // monitors of interrupted schedules stop, and monitors for every uninterrupter event
            // start so the end of the interruption can be seen.
            if (bool1) {
                startOrStopContinuousMonitors(routineDatabase, RoutineDatabase.Status.INTERRUPTED);
                SQLiteDatabase database = routineDatabase.getDatabase();
                ArrayList<MonitorInstruction> interruptedMonitors = new ArrayList<>();
                StringBuilder builder = new StringBuilder("select ");
                builder.append(RoutineDatabase.Field.SCHEDULE).append(" from ").append("routines").append(" where ");
                // A non-periodic schedule is stopped only when every row sharing it is interrupted
                // (min = 1); ONE_SHOT schedules are included here, since only PERIODIC is left
                // out.
                Cursor cursor = database.rawQuery(builder.append(RoutineDatabase.Field.SCHEDULE)
                        .append(" is not null  and ").append(RoutineDatabase.Field.SCHEDULE).append(" <>'")
                        .append(Event.PERIODIC.name()).append("' group by ")
                        .append(RoutineDatabase.Field.SCHEDULE).append(" having min(")
                        .append(RoutineDatabase.Field.INTERRUPTED).append(") = 1 ;").toString(), null);
                if (cursor.moveToFirst()) {
                    do {
                        interruptedMonitors.add(new MonitorInstruction(cursor.getString(0)));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                StringBuilder builder1 = new StringBuilder();
                builder1.append("select ");
                builder1.append(RoutineDatabase.Field.NAME);
                builder1.append(", ");
                builder1.append(RoutineDatabase.Field.PDC_DELAY);
                builder1.append(", ");
                builder1.append(RoutineDatabase.Field.PDC_PERIOD).append("  from ").append("routines").append(" where ");
                // Periodic rows are handled one by one: each interrupted PERIODIC row becomes a
                // periodic instruction built from name, delay and period, in that column order.
                Cursor cursor1 = database.rawQuery(builder1.append(RoutineDatabase.Field.SCHEDULE)
                        .append(" is not null  and ").append(RoutineDatabase.Field.SCHEDULE).append(" ='")
                        .append(Event.PERIODIC.name()).append("' and ")
                        .append(RoutineDatabase.Field.INTERRUPTED).append(" = 1 ;").toString(), null);
                if (cursor1.moveToFirst()) {
                    do {
                        interruptedMonitors.add(new PeriodicMonitorInstruction(cursor1.getString(0), cursor1.getLong(1),
                                cursor1.getLong(2)));
                    } while (cursor1.moveToNext());
                }
                cursor1.close();
                for (MonitorInstruction instruction : interruptedMonitors) {
                    scheduleManager.stopMonitor(instruction);
                }
                ArrayList<MonitorInstruction> uninterrupterMonitors = new ArrayList<>();
                SQLiteDatabase database1 = routineDatabase.getDatabase();
                StringBuilder builder2 = new StringBuilder("select ");
                builder2.append(RoutineDatabase.Field.EVENT).append(" from ").append("routines").append(" where ");
                // INTERRUPTER = 0 marks the uninterrupter rows written per session; their EVENT
                // value becomes a monitor instruction, and grouping starts each event once.
                Cursor cursor2 = database1.rawQuery(builder2.append(RoutineDatabase.Field.INTERRUPTER)
                        .append(" = 0  group by 1 ;").toString(), null);
                if (cursor2.moveToFirst()) {
                    do {
                        uninterrupterMonitors.add(new MonitorInstruction(cursor2.getString(0)));
                    } while (cursor2.moveToNext());
                }
                cursor2.close();
                for (MonitorInstruction instruction : uninterrupterMonitors) {
                    scheduleManager.startMonitor(instruction);
                }
            }
            // A routine that became uninterrupted gets its continuous listeners back, since the
            // not-interrupted selection covers routines with no row flagged 1.
            if (bool2) {
                startOrStopContinuousMonitors(routineDatabase, RoutineDatabase.Status.NOT_INTERRUPTED);
            }
        }
        // On refresh, events that have delayed time-based rows and are held by scheduleManager get
        // their interruption state updated and their monitors started; overdue periodic routines
        // anchored on DEVICE_BOOT are then run once.
        if (paramEvent == Event.REFRESH_BASE_ROUTINES) {
            ArrayList<String> delayedEvents = new ArrayList<>();
            SQLiteDatabase database = routineDatabase.getDatabase();
            StringBuilder eventBuilder = new StringBuilder("select ");
            eventBuilder.append(RoutineDatabase.Field.EVENT).append(" from ").append("routines").append(" where ");
            Cursor eventCursor = database.rawQuery(eventBuilder.append(RoutineDatabase.Field.PDC_DELAY)
                    .append(" is not null  group by 1 ;").toString(), null);
            if (eventCursor.moveToFirst()) {
                do {
                    delayedEvents.add(eventCursor.getString(0));
                } while (eventCursor.moveToNext());
            }
            eventCursor.close();
            for (String str : delayedEvents) {
                if (scheduleManager.hasEvent(Event.valueOf(str))) {
                    routineDatabase.updateInterruptedState(str);
                    // runMonitorsForEvent caches per event, so for an event already cached this
                    // only starts the same monitors again.
                    runMonitorsForEvent(Event.valueOf(str));
                }
            }
            RoutineDatabase localRoutineDatabase = RoutineDatabase.getInstance();

            ArrayList<MeasurementInstruction> moduleInstructions = new ArrayList<>();
            SQLiteDatabase sqLiteDatabase = localRoutineDatabase.getDatabase();
            StringBuilder builder = new StringBuilder();

            // Each row aaa is joined to per-name aggregates bbb: the highest IS_WAITING,
            // measurement and SAVE of the routine, so the measurement and save flag come from any
            // row of that name.
            builder.append("select aaa.");
            builder.append(RoutineDatabase.Field.NAME.name());
            builder.append(", ");
            builder.append(RoutineDatabase.Field.PDC_DELAY.name());
            builder.append(", ");
            builder.append(RoutineDatabase.Field.PDC_PERIOD.name());
            builder.append(", ");
            builder.append(RoutineDatabase.Field.LAST_RUN.name());
            builder.append(", ");
            builder.append("periodic_measurement");
            builder.append(", ");
            builder.append("should_save");
            builder.append(" from ");
            builder.append("routines");
            builder.append(" aaa  inner join  ");
            builder.append("  (select ");
            builder.append(RoutineDatabase.Field.NAME.name());
            builder.append("    , max(");
            builder.append(RoutineDatabase.Field.IS_WAITING.name());
            builder.append(") as ");
            builder.append("waiting");
            builder.append("    , max(");
            builder.append(RoutineDatabase.Field.MEASUREMENT.name());
            builder.append(") as ");
            builder.append("periodic_measurement");
            builder.append("    , max(");
            builder.append(RoutineDatabase.Field.SAVE.name());
            builder.append(") as ");
            builder.append("should_save");
            builder.append("     from ");
            builder.append("routines");
            builder.append(" group by 1) bbb  on bbb.");
            builder.append(RoutineDatabase.Field.NAME.name());
            builder.append(" = aaa.");
            builder.append(RoutineDatabase.Field.NAME.name());
            builder.append("  where ");
            builder.append(RoutineDatabase.Field.EVENT);
            builder.append("= '");
            builder.append(Event.DEVICE_BOOT);
            builder.append("' AND ");
            builder.append(RoutineDatabase.Field.PDC_PERIOD);
            builder.append(" >= ");
            // Periods below 60000 ms, one minute, are not considered. waiting != 1 is not true for
            // null, so a name whose rows all have a null IS_WAITING is not selected.
            builder.append(60000);
            builder.append(" AND ");
            builder.append("waiting");
            builder.append(" != 1;");
            Cursor cursor = sqLiteDatabase.rawQuery(builder.toString(), null);
            if (cursor.moveToFirst()) {
                do {
                    long l1 = cursor.getLong(cursor.getColumnIndex(RoutineDatabase.Field.LAST_RUN.name()));
                    long l2 = cursor.getLong(cursor.getColumnIndex(RoutineDatabase.Field.PDC_PERIOD.name()));
                    long l3 = cursor.getLong(cursor.getColumnIndex(RoutineDatabase.Field.PDC_DELAY.name()));
                    String str1 = cursor.getString(cursor.getColumnIndex("periodic_measurement"));
                    String str2 = cursor.getString(cursor.getColumnIndex(RoutineDatabase.Field.NAME.name()));
                    boolean bool = cursor.getInt(cursor.getColumnIndex("should_save")) == 1;

                    MeasurementManager.MeasurementClass measurementClass = localRoutineDatabase.getMeasurementClass(str1);
                    // isOverdue decides from the last run time, the delay and the period; an
                    // overdue row is used only if its measurement string resolves to a class.
                    boolean j = localRoutineDatabase.isOverdue(l1, l3, l2);
                    if (j && measurementClass != null) {
                        moduleInstructions.add(new MeasurementInstruction(str2, measurementClass, bool));
                    }
                }
                while (cursor.moveToNext());
            }
            cursor.close();

            new StringBuilder("getOverduePeriodicMeasurements() returned: ").append(moduleInstructions.toString()).toString();
            // Only the routine name is used; runTimeBasedRoutine reloads the measurements and
            // applies the duplicate checks itself.
            for (MeasurementInstruction instruction : moduleInstructions) {
                String routineName = instruction.routineName;
                runTimeBasedRoutine(Event.PERIODIC, routineName);
            }
        }
        // Non-time-based events first release routines that were waiting for them, then run the
        // measurements tied to the event.
        if (!paramEvent.isTimeBased()) {
            new StringBuilder("runMeasurementsForEvent() called with: event = [").append(paramEvent).append("]").toString();
            Boolean possiblyWaiting = waitingCache.get(paramEvent);
            if (possiblyWaiting == null) {
                new StringBuilder("isRoutinePossiblyWaitingFor() called with: event = [").append(paramEvent).append("]").toString();
                SQLiteDatabase database = routineDatabase.getDatabase();
                StringBuilder str3 = new StringBuilder();
                // count(*)>0 yields 1 or 0, so the comparison with 1 below turns it into a
                // boolean; a stored IS_WAITING of 0 also counts here, which is why the narrower
                // query follows.
                str3.append("select count(*)>0 from routines where ");
                str3.append(RoutineDatabase.Field.IS_WAITING);
                str3.append(" is not null AND ");
                str3.append(RoutineDatabase.Field.IS_WAITING);
                str3.append("<>'' AND ");
                str3.append(RoutineDatabase.Field.EVENT);
                str3.append("='");
                str3.append(paramEvent);
                str3.append("'");

                long l1 = database.compileStatement(str3.toString()).simpleQueryForLong();

                boolean bool = l1 == 1L;

                possiblyWaiting = Boolean.valueOf(bool);
                waitingCache.put(paramEvent, possiblyWaiting);
            }
            if (possiblyWaiting.booleanValue()) {
                new StringBuilder("getRoutinesWaitingForEvent() called with: event = [").append(paramEvent).append("]").toString();
                final ArrayList<String> waitingRoutines = new ArrayList<>();
                // For PERIODIC no names are collected, so nothing is released or rerun.
                if (paramEvent != Event.PERIODIC) {
                    SQLiteDatabase database = routineDatabase.getDatabase();
                    StringBuilder builder = new StringBuilder("select ");
                    builder.append(RoutineDatabase.Field.NAME).append(" from ").append("routines").append(" where ");
                    Cursor cursor = database.rawQuery(builder.append(RoutineDatabase.Field.EVENT).append(" = '")
                            .append(paramEvent).append("' and ").append(RoutineDatabase.Field.IS_WAITING)
                            .append(" = 1  group by 1;").toString(), null);
                    if (cursor.moveToFirst()) {
                        do {
                            waitingRoutines.add(cursor.getString(0));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    new StringBuilder("getRoutinesWaitingForEvent() returned: ").append(waitingRoutines).toString();
                }
                for (String routineName : waitingRoutines) {
                    // The waiting flag is cleared before the rerun, so runTimeBasedRoutine checks
                    // the events again and marks the routine waiting once more if one is still
                    // missing.
                    routineDatabase.setWaitingForEvent(routineName, paramEvent, false);
                }
                waitingRoutines.size();
                // Give the routines that were waiting for this event another run shortly after it arrived
                Runnable rerunTask = new Runnable() {
                    @Override
                    public void run() {
                        for (String routineName : waitingRoutines) {
                            runTimeBasedRoutine(paramEvent, routineName);
                        }
                    }
                };
                // A new single-thread executor is created for each arrival and is shut down once
                // its delayed rerun has run.
                ScheduledExecutorService rerunExecutor = Executors.newSingleThreadScheduledExecutor();
                // After two seconds each name goes through runTimeBasedRoutine, with its duplicate
                // checks, on that thread. shutdown() does not cancel a task already scheduled,
                // because of ScheduledThreadPoolExecutor's default policy.
                rerunExecutor.schedule(rerunTask, 2L, TimeUnit.SECONDS);
                rerunExecutor.shutdown();
            }
            // Built once per event until clearCaches: uninterrupted rows for this event with a
            // measurement whose string resolves to a class.
            List<MeasurementInstruction> instructions = measurementsByEvent.get(paramEvent);
            if (instructions == null) {
                ArrayList<MeasurementInstruction> eventInstructions = new ArrayList<>();
                SQLiteDatabase database = routineDatabase.getDatabase();
                StringBuilder builder = new StringBuilder("select ");

                builder.append(RoutineDatabase.Field.NAME);
                builder.append(", ");
                builder.append(RoutineDatabase.Field.MEASUREMENT);
                builder.append(", ");
                builder.append(RoutineDatabase.Field.SAVE);
                builder.append(" from ");
                builder.append("routines");
                builder.append(" where ");
                builder.append(RoutineDatabase.Field.EVENT);
                builder.append(" = '");
                builder.append(paramEvent);
                builder.append("' and ");
                builder.append(RoutineDatabase.Field.MEASUREMENT);
                builder.append(" is not null  and (");
                builder.append(RoutineDatabase.Field.INTERRUPTED);
                builder.append(" <> 1 or ");
                builder.append(RoutineDatabase.Field.INTERRUPTED);
                builder.append(" is null );");

                Cursor cursor = database.rawQuery(builder.toString(), null);
                if (cursor.moveToFirst()) {
                    do {
                        String measurement = cursor.getString(cursor.getColumnIndex(RoutineDatabase.Field.MEASUREMENT.getName()));
                        MeasurementManager.MeasurementClass localMeasurementClass = routineDatabase.getMeasurementClass(measurement);
                        if (localMeasurementClass != null) {
                            String name = cursor.getString(cursor.getColumnIndex(RoutineDatabase.Field.NAME.getName()));
                            int save = cursor.getInt(cursor.getColumnIndex(RoutineDatabase.Field.SAVE.getName()));
                            eventInstructions.add(new MeasurementInstruction(name, localMeasurementClass, save == 1));
                        }
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                measurementsByEvent.put(paramEvent, eventInstructions);
                instructions = eventInstructions;
            }
            // The duplication settings are read on every event, so config changes apply at the
            // next arrival without clearing caches.
            int duplicationMethod = configManager.config.getDuplicationMethod();
            long duplicationThreshold = configManager.config.getDuplicationThreshold();
            for (MeasurementInstruction instruction : instructions) {
                // taskId is set on the cached instruction objects themselves, so the value stays
                // on them for later arrivals too.
                instruction.taskId = -1L;
                runInstruction(instruction, duplicationMethod, duplicationThreshold);
            }
        }
        // Monitors run last for every event except EMPTY, including time-based ones, after the
        // table has been updated above.
        runMonitorsForEvent(paramEvent);
    }

    /**
     * Stops the listeners of all routines (an empty HAVING clause applies no filter), deletes
     * every routine row, compacts the database file, clears caches and prunes alarms. Listeners
     * are read before the delete, since they come from the rows being removed.
     */
    @Override
    public void resetRoutines() {
        List<MeasurementInstruction> instructions = routineDatabase.getMeasurementInstructions("");
        for (MeasurementInstruction instruction : instructions) {
            for (ContinuousMonitor localContinuousMonitor : ((HasRequiredListeners) instruction.measurement).getRequiredListeners()) {
                localContinuousMonitor.stop();
            }
        }
        SQLiteDatabase localSQLiteDatabase = routineDatabase.getDatabase();
        DbUtils.execute(localSQLiteDatabase, "delete from routines");
        // VACUUM rebuilds the database file so the space of the deleted rows is released.
        DbUtils.execute(localSQLiteDatabase, "vacuum;");
        clearCaches();
        // With the table now empty, each call binds only the empty string, so every alarm with a
        // non-empty name is removed.
        removeStaleAlarms(Event.PERIODIC.name());
        removeStaleAlarms(Event.ONE_SHOT.name());
    }

    /**
     * Stops the routine's monitors before deleting its rows, because getMonitorInstructions reads
     * them from those rows. Its alarm rows and alarmExistsCache entry stay as they are.
     */
    @Override
    public void removeRoutine(String paramString) {
        for (MonitorInstruction instruction : routineDatabase.getMonitorInstructions(paramString)) {
            scheduleManager.stopMonitor(instruction);
        }
        SQLiteDatabase localSQLiteDatabase = routineDatabase.getDatabase();
        localSQLiteDatabase.delete("routines", RoutineDatabase.Field.NAME + "=?", new String[]{String.valueOf(paramString)});
        measurementCache.remove(paramString);
        monitorsByEvent.clear();
        clearCaches();
    }

    @Override
    public void removeRoutines(List<String> paramList) {
        // Each name goes through removeRoutine separately, so the caches are cleared once per
        // name.
        for (String routineName : paramList) {
            removeRoutine(routineName);
        }
    }

    @Override
    public void processCollection(int collectionPriority) {
        // Delegates to the shared CollectionRoutineProcessor with the given priority.
        CollectionRoutineProcessor.InstanceHolder.instance.process(collectionPriority);
    }

    /**
     * An existing routine with a time-based schedule is updated in place, and only a periodic one
     * changes; an existing one-shot routine keeps its rows. A new routine, or one with an event
     * schedule, is deleted and rewritten in one transaction. Caches are cleared in every case.
     */
    @Override
    public void registerOrUpdateRoutine(Routine paramRoutine) {
        RoutineDatabase database = routineDatabase;
        new StringBuilder("registerOrUpdateRoutine() called with: routine = [").append(paramRoutine).append("]").toString();
        SQLiteStatement countStatement = database.getDatabase().compileStatement(new StringBuilder("select count(*)  from routines where ")
                .append(RoutineDatabase.Field.NAME.name()).append(" = ?;").toString());
        countStatement.bindString(1, String.valueOf(paramRoutine.name));
        boolean routineExists = countStatement.simpleQueryForLong() > 0L;
        Schedule localSchedule;
        if (routineExists && (localSchedule = paramRoutine.schedule) instanceof TimeBasedSchedule) {
            if (localSchedule instanceof SchedulePeriodic) {
                SchedulePeriodic periodic = (SchedulePeriodic) localSchedule;
                new StringBuilder("deleteEventToWaitFor() called with: routine = [").append(paramRoutine).append("]").toString();
                // The existing wait-for rows (IS_WAITING 0 or more) are deleted and not rewritten
                // in this branch, so the updated routine no longer waits for any event.
                String deleteWaiting = RoutineDatabase.Field.NAME + " = ? AND " + RoutineDatabase.Field.IS_WAITING + " >= 0 ";
                database.getDatabase().delete("routines", deleteWaiting, new String[]{String.valueOf(paramRoutine.name)});

                ContentValues values = new ContentValues();
                values.put(RoutineDatabase.Field.PDC_DELAY.name(), Long.valueOf(periodic.delay));
                values.put(RoutineDatabase.Field.PDC_PERIOD.name(), Long.valueOf(periodic.period));
                // Only rows with a positive period, the periodic schedule rows, get the new delay
                // and period; other rows keep theirs.
                database.getDatabase().update("routines", values, RoutineDatabase.Field.NAME.name() + "=? AND " + RoutineDatabase.Field.PDC_PERIOD + ">0",
                        new String[]{String.valueOf(paramRoutine.name)});
                database.saveTimeSettings(periodic.timeSettings, database.toContentValues(paramRoutine));
            }
        } else {
            SQLiteDatabase localSQLiteDatabase = database.getDatabase();
            // Deleting and reinserting happen in one transaction; endTransaction commits only
            // because setTransactionSuccessful was called, otherwise it rolls back.
            localSQLiteDatabase.beginTransaction();
            database.getDatabase().delete("routines", RoutineDatabase.Field.NAME + " = ?", new String[]{String.valueOf(paramRoutine.name)});
            ContentValues values = database.toContentValues(paramRoutine);
            Schedule routineSchedule = paramRoutine.schedule;
            if (routineSchedule instanceof ScheduleByEvent) {
                for (Event event : ((ScheduleByEvent) routineSchedule).events) {
                    // Each row gets its own copy of the base values, so per-row puts do not leak
                    // into the shared values passed to insertEventsToWaitFor.
                    ContentValues eventValues = new ContentValues(values);
                    // Event-scheduled rows are stored under REFRESH_BASE_ROUTINES with the real
                    // event in SCHEDULE; runMonitorsForEvent(REFRESH_BASE_ROUTINES) then turns
                    // each into a monitor for that event.
                    eventValues.put(RoutineDatabase.Field.EVENT.name(), Event.REFRESH_BASE_ROUTINES.name());
                    eventValues.put(RoutineDatabase.Field.SCHEDULE.name(), event.name());
                    database.getDatabase().insert("routines", null, eventValues);
                    database.insertEventsToWaitFor(paramRoutine, values, event.name());
                }
            } else if (routineSchedule instanceof TimeBasedSchedule) {
                TimeBasedSchedule timeBasedSchedule = (TimeBasedSchedule) routineSchedule;
                ContentValues scheduleValues = new ContentValues(values);
                scheduleValues.put(RoutineDatabase.Field.EVENT.name(), timeBasedSchedule.event.name());
                scheduleValues.put(RoutineDatabase.Field.PDC_DELAY.name(), Long.valueOf(timeBasedSchedule.delay));
                boolean bool = timeBasedSchedule instanceof ScheduleOneShot;
                // A one-shot schedule is stored as ONE_SHOT without a period; any other time-based
                // schedule is cast to SchedulePeriodic to read its period.
                String scheduleName = (bool ? Event.ONE_SHOT : Event.PERIODIC).name();
                scheduleValues.put(RoutineDatabase.Field.SCHEDULE.name(), scheduleName);
                if (!bool) {
                    scheduleValues.put(RoutineDatabase.Field.PDC_PERIOD.name(), Long.valueOf(((SchedulePeriodic) timeBasedSchedule).period));
                }
                database.getDatabase().insert("routines", null, scheduleValues);
                database.saveTimeSettings(timeBasedSchedule.timeSettings, values);
                database.insertEventsToWaitFor(paramRoutine, values, scheduleName);
            }
            // Each session adds an interrupter row and a refresh row for the interrupter, then
            // three rows per uninterrupter. Example: interrupter X with uninterrupters [Y] gives 2
            // + 3 = 5 rows; the row with EVENT Y and SCHEDULE X makes runMonitorsForEvent(Y) start
            // monitoring X again.
            for (Session session : paramRoutine.sessions) {
                RoutineDatabase.Field interrupterField = RoutineDatabase.Field.INTERRUPTER;
                SQLiteDatabase localSQLiteDatabase1 = database.getDatabase();
                ContentValues interrupterValues = new ContentValues(values);
                interrupterValues.put(RoutineDatabase.Field.EVENT.name(), session.interrupter.name());
                // A Boolean in ContentValues is stored by SQLite as 1 or 0, which the INTERRUPTER
                // = 1 and = 0 queries above match.
                interrupterValues.put(interrupterField.name(), Boolean.TRUE);
                localSQLiteDatabase1.insert("routines", null, interrupterValues);
                ContentValues refreshValues = new ContentValues(values);
                refreshValues.put(RoutineDatabase.Field.EVENT.name(), Event.REFRESH_BASE_ROUTINES.name());
                refreshValues.put(RoutineDatabase.Field.SCHEDULE.name(), session.interrupter.name());
                localSQLiteDatabase1.insert("routines", null, refreshValues);
                for (Event localEvent : session.uninterrupters) {
                    ContentValues scheduleValues = new ContentValues(values);
                    scheduleValues.put(RoutineDatabase.Field.EVENT.name(), localEvent.name());
                    scheduleValues.put(RoutineDatabase.Field.SCHEDULE.name(), session.interrupter.name());
                    localSQLiteDatabase1.insert("routines", null, scheduleValues);
                    ContentValues uninterrupterValues = new ContentValues(values);
                    uninterrupterValues.put(RoutineDatabase.Field.EVENT.name(), localEvent.name());
                    uninterrupterValues.put(interrupterField.name(), Boolean.FALSE);
                    localSQLiteDatabase1.insert("routines", null, uninterrupterValues);
                    ContentValues eventRefreshValues = new ContentValues(values);
                    eventRefreshValues.put(RoutineDatabase.Field.EVENT.name(), Event.REFRESH_BASE_ROUTINES.name());
                    eventRefreshValues.put(RoutineDatabase.Field.SCHEDULE.name(), localEvent.name());
                    localSQLiteDatabase1.insert("routines", null, eventRefreshValues);
                }
            }
            localSQLiteDatabase.setTransactionSuccessful();
            localSQLiteDatabase.endTransaction();
        }
        clearCaches();
    }

    /**
     * Runs a valid instruction. With method 1 it is skipped while the routine ran within the
     * threshold, but only for periods above one minute. Example: threshold 30000, period 900000,
     * last run 10000 ms ago, so 10000 < 30000 and it is skipped; with period 60000 the threshold
     * is 0 and it always runs.
     */
    public void runInstruction(MeasurementInstruction paramMeasurementInstruction, int paramInt, long paramLong) {
        new StringBuilder("run() called with: instruction = [").append(paramMeasurementInstruction).append("] From thread: ").append(Thread.currentThread().getId()).append(" isMainThread [").append(Looper.myLooper() == Looper.getMainLooper()).append("]").toString();
        if (paramMeasurementInstruction != null && paramMeasurementInstruction.measurement != null) {
            if (paramInt == 1) {
                long currentTimeMillis = System.currentTimeMillis();
                RoutineDatabase localRoutineDatabase = routineDatabase;
                Map<String, Long> localMap = lastRunTimes;
                String routineName = paramMeasurementInstruction.routineName;
                long period = 0L;
                // The period is that of the first periodic monitor found for the routine; with
                // none found it stays 0, which disables the threshold.
                for (MonitorInstruction monitorInstruction : localRoutineDatabase.getMonitorInstructions(routineName)) {
                    if (monitorInstruction instanceof PeriodicMonitorInstruction) {
                        period = ((PeriodicMonitorInstruction) monitorInstruction).period;
                        break;
                    }
                }
                Long lastRunTime = localMap.get(routineName);
                long threshold = period > 60000L ? paramLong : 0L;
                boolean shouldRun = false;
                if (lastRunTime == null || currentTimeMillis - lastRunTime.longValue() >= threshold) {
                    // The timestamp is stored before the measurement starts, so a second call
                    // during a long run is also held back.
                    localMap.put(routineName, currentTimeMillis);
                    shouldRun = true;
                }
                if (shouldRun) {
                    runMeasurement(paramMeasurementInstruction);
                    return;
                }
                new StringBuilder("Will not run instruction = [").append(paramMeasurementInstruction).append("] ==> threshold not reached").toString();
                return;
            }
            // Any duplication method other than 1, including 2 already checked in
            // runTimeBasedRoutine, runs without an in-memory check.
            runMeasurement(paramMeasurementInstruction);
        } else {
            // A null instruction or a null measurement reaches this branch and nothing runs.
            new StringBuilder("Will not run instruction = [").append(paramMeasurementInstruction).append("] ==> Invalid instruction").toString();
        }
    }

    /**
     * Returns true when the time since LAST_RUN reaches the threshold; as in runInstruction, the
     * threshold applies only to periods above one minute. Both values default to -1 when missing.
     * Example: period 3600000, threshold 300000, last run 120000 ms ago gives 120000 < 300000, so
     * false. With no LAST_RUN, elapsed is now + 1, which passes.
     */
    public boolean shouldRunUsingDatabase(long paramLong, RoutineDatabase routineDatabase, String routineName, long duplicationThreshold) {
        new StringBuilder("shouldRunUsingDatabaseAsDuplicationMethod() called with: currentTimeMillis = [").append(paramLong).append("], routineDatabase = [").append(routineDatabase).append("], routineName = [").append(routineName).append("]").toString();
        long l1 = -1L;
        StringBuilder localObject = new StringBuilder("select ");

        localObject.append(RoutineDatabase.Field.PDC_PERIOD.name());
        localObject.append(" FROM ");
        localObject.append("routines");
        localObject.append(" WHERE ");
        localObject.append(RoutineDatabase.Field.NAME.name());
        localObject.append(" = ?");
        localObject.append(" AND ");
        localObject.append(RoutineDatabase.Field.PDC_PERIOD.name());
        // Takes the first non-null period of the routine; its other rows have null periods.
        localObject.append(" IS NOT NULL LIMIT 1");

        Cursor cursor = routineDatabase.getDatabase().rawQuery(localObject.toString(), new String[]{String.valueOf(routineName)});

        if (cursor.moveToFirst()) {
            l1 = cursor.getLong(0);
        }

        cursor.close();

        // Without ORDER BY, the first non-null LAST_RUN row is returned; runMeasurement stamps
        // every row of a name with the same time, so any row gives that value.
        String lastRunQuery = "select " + RoutineDatabase.Field.LAST_RUN.name() + " FROM routines WHERE " + RoutineDatabase.Field.NAME.name() + " = ? AND " + RoutineDatabase.Field.LAST_RUN.name() + " IS NOT NULL";

        cursor = routineDatabase.getDatabase().rawQuery(lastRunQuery, new String[]{String.valueOf(routineName)});

        long l2 = -1;
        if (cursor.moveToFirst()) {
            l2 = cursor.getLong(0);
        }
        cursor.close();

        long newLong = paramLong - l2;

        return !(newLong < (l1 > 60000L ? duplicationThreshold : 0L));
    }

    /**
     * The JVM initializes this class once, on first access from getInstance, so every caller gets
     * the same RoutineManager.
     */
    public static class SingletonHolder {
        public static final RoutineManager instance = new RoutineManager();
    }
}
