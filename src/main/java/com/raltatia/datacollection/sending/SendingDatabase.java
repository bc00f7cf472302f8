/*
 * Keeps a SQLite log of upload attempts, one row per pass of SendSingleDatabase.sendDatabase, and
 * answers the timing queries used by SendingConfig. Field defines the columns and the schema
 * version each was added in. DatabaseHelper uses those versions to create the table and to add
 * columns on upgrade or downgrade. getInstance creates the singleton and opens the writable
 * database held in static fields. RowInserter collects one attempt's data, and save() trims the
 * log and inserts it with a PARTIAL_SUCCESS flag from isAllSuccessful.
 */
package com.raltatia.datacollection.sending;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.sending.SendSingleDatabase.SendSchedule;
import com.raltatia.datacollection.utils.Database;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.sdk.current.common.utils.CommonDbUtils;
import com.raltatia.sdk.current.common.utils.DbField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SendingDatabase implements Database {



    /**
     * Each constant is one column of the sending table. Its version is the schema version in which
     * the column was added, which CommonDbUtils uses to decide which columns an upgrade must add.
     */
    public enum Field implements DbField {
        TABLE_NAME(String.class, 4000),
        TIME(Long.class, 4000),
        DURATION(Long.class, 4000),
        ROWS(Long.class, 4000),
        UNCOMPRESSED_BYTES(Long.class, 4000),
        BYTES(Long.class, 4000),
        MAX_ID(Long.class, 4000),
        MIN_ID(Long.class, 4000),
        MAX_TIME(Long.class, 4000),
        MIN_TIME(Long.class, 4000),
        ROWS_ARRAY(String.class, 4018),
        RESPONSE_CODES(String.class, 4017),
        PARTIAL_SUCCESS(Boolean.class, 4019),
        SCHEDULE(String.class, 4020);

        public final Class type;
        public final int version;

        Field(Class type, int version) {
            this.type = type;
            this.version = version;
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }

        @Override
        public String getName() {
            return name();
        }

        /**
         * Column definitions for the create statement, built from every constant in declaration
         * order.
         */
        public static String getFieldList() {
            return CommonDbUtils.getFieldList(Field.values());
        }

        public static List<String> getFieldUpdateList(int lastKnownVersion, int originalVersion, String table) {
            return CommonDbUtils.getFieldUpdateList(lastKnownVersion, originalVersion, table, Field.values());
        }
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * The same string serves as both the database file name and the table name.
         */
        private static final String TABLE_NAME = "sending";

        public DatabaseHelper(Context context) {
            // The version passed here is the newVersion value given to onUpgrade, and column
            // versions are compared against it.
            super(context, TABLE_NAME, null, 71000000);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String createSendingLogsTable = "create table " + TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Field.getFieldList() + " )";
            // The _id autoincrement column is declared here rather than in Field, so the field
            // list never includes it.
            DbUtils.execSql(db, createSendingLogsTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // newVersion and oldVersion are passed as lastKnownVersion and originalVersion, so the
            // update list covers columns between the two versions.
            List<String> updateList = Field.getFieldUpdateList(newVersion, oldVersion, TABLE_NAME);
            for (String updateSql : updateList) {
                DbUtils.execSql(db, updateSql);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Routing downgrades through onUpgrade avoids SQLiteOpenHelper's default downgrade
            // behaviour, which throws.
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Static and shared by every instance. Queries assume getInstance has already opened it.
     */
    public static SQLiteDatabase database;
    public static DatabaseHelper helper;

    public static SendingDatabase instance;

    /**
     * 创建 sending 数据库的 helper, 用于记录每次发送的信息
     */
    public SendingDatabase() {
        // Each construction replaces the static helper. Only getInstance calls this, under the
        // class lock.
        helper = new DatabaseHelper(RaltaTiaNdcSdk.context);
    }

    /**
     * 实例化
     */
    public static SendingDatabase getInstance() {
        // Both fields are checked, so a null database is reopened even when the instance already
        // exists.
        if (instance == null || database == null) {
            synchronized (SendingDatabase.class) {
                if (instance == null) {
                    instance = new SendingDatabase();
                }
                if (database == null) {
                    // Opening here may run onCreate or onUpgrade on first use.
                    database = helper.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Get database.
     *
     * @return the database
     */
    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Update schedule time.
     *
     * @param schedule the schedule
     */
    public void updateScheduleTime(SendSchedule schedule) {
        // Finds the latest successful time for the schedule. Every row of that schedule with
        // exactly that TIME is then moved to now, which pulls a future timestamp back to the
        // present.
        long lastSuccessTime = database.compileStatement("select max(" + Field.TIME + ") from "
                + DatabaseHelper.TABLE_NAME + " where " + Field.PARTIAL_SUCCESS + "=1 and " +
                Field.SCHEDULE + "='"
                + schedule + "'").simpleQueryForLong();

        ContentValues contentValues = new ContentValues();
        contentValues.put(Field.TIME.name(), System.currentTimeMillis());

        database.update(DatabaseHelper.TABLE_NAME, contentValues,
                Field.TIME + "=" + lastSuccessTime
                        + " and " + Field.SCHEDULE + "='"
                        + schedule
                        + "'", null);
    }

    /**
     * Gets last send time.
     *
     * @param schedule the schedule
     * @return the last send time
     */
    public long getLastSendTime(SendSchedule schedule) {

        // Latest attempt of the schedule regardless of success. This is the time trySendIfDue uses
        // for its one-hour block.
        return database.compileStatement("select max(" + Field.TIME + ") from "
                + DatabaseHelper.TABLE_NAME + " where " + Field.SCHEDULE + "='"
                + schedule.name() + "'").simpleQueryForLong();
    }

    /**
     * Is all successful boolean.
     *
     * @param rowInserter the row inserter
     * @return the boolean
     */
    public final boolean isAllSuccessful(RowInserter rowInserter) {
        //检查是否拥有请求成功的code ,如果有一次成功  则认为成功
        boolean allSuccess = false;
        // A single 2xx code is enough for the attempt to count as successful. For example, [500,
        // 200] gives true, while [0] or an empty list gives false.
        for (int code : rowInserter.responseCodes) {
            if (code >= 200 && code < 300) {
                allSuccess = true;
                break;
            }
        }
        return allSuccess;
    }

    /**
     * Gets last partial success time.
     *
     * @param schedule the schedule
     * @return the last partial success time
     */
    public long getLastPartialSuccessTime(SendSchedule schedule) {
        // Only rows flagged PARTIAL_SUCCESS count. This is the base time for the min and max send
        // periods.
        return database.compileStatement("select max(" + Field.TIME + ") from "
                + DatabaseHelper.TABLE_NAME + " where " + Field.PARTIAL_SUCCESS
                + "=1 and " + Field.SCHEDULE + "='"
                + schedule.name() + "'")
                .simpleQueryForLong();
    }

    /**
     * The type Row inserter.
     */
    public static class RowInserter {
        /**
         * The Response codes.
         */
        public final List<Integer> responseCodes = new ArrayList<>();
        /**
         * The Row counts.
         */
        public final List<Integer> rowCounts = new ArrayList<>();
        /**
         * The Table name.
         */
        public String tableName;
        /**
         * The Time.
         */
        public long time;
        /**
         * The Duration.
         */
        public long duration;
        /**
         * The Rows.
         */
        public long rows;
        /**
         * The Bytes.
         */
        public long bytes;
        /**
         * The Uncompressed bytes.
         */
        public long uncompressedBytes;
        /**
         * The Max id.
         */
        public long maxId;
        /**
         * The Min id.
         */
        public long minId;
        /**
         * The Max time.
         */
        public long maxTime;
        /**
         * The Min time.
         */
        public long minTime;
        /**
         * The Schedule.
         */
        public SendSchedule schedule;

        /**
         * Add response code row inserter.
         *
         * @param code the code
         * @return the row inserter
         */
        public RowInserter addResponseCode(int code) {
            // sendDatabase adds exactly one code per pass, and 0 when an exception occurred, so
            // the list normally holds a single entry.
            this.responseCodes.add(code);
            return this;
        }

        /**
         * Add row count row inserter.
         *
         * @param count the count
         * @return the row inserter
         */
        public RowInserter addRowCount(int count) {
            // Not called on the exception path, so a failed pass stores an empty ROWS_ARRAY.
            this.rowCounts.add(count);
            return this;
        }

        /**
         * Save.
         */
        public void save() {
            // getInstance opens the static database before it is used by the insert below.
            SendingDatabase sendingDatabase = SendingDatabase.getInstance();
            // Caps the sending log at 1000 rows before each insert.
            DbUtils.trimTable(sendingDatabase, DatabaseHelper.TABLE_NAME, 1000L);
            ContentValues cv = new ContentValues();
            cv.put(Field.TABLE_NAME.name(), tableName);
            cv.put(Field.TIME.name(), time);
            cv.put(Field.DURATION.name(), duration);
            cv.put(Field.ROWS.name(), rows);
            cv.put(Field.BYTES.name(), bytes);
            cv.put(Field.UNCOMPRESSED_BYTES.name(), uncompressedBytes);
            cv.put(Field.MAX_ID.name(), maxId);
            cv.put(Field.MIN_ID.name(), minId);
            cv.put(Field.MIN_TIME.name(), minTime);
            cv.put(Field.MAX_TIME.name(), maxTime);
            // Lists are stored as JSON array text. For example, a single 200 response becomes
            // "[200]".
            cv.put(Field.ROWS_ARRAY.name(), new JSONArray(rowCounts).toString());
            cv.put(Field.RESPONSE_CODES.name(), new JSONArray(responseCodes).toString());
            // schedule must be set, since its name is read here.
            cv.put(Field.SCHEDULE.name(), schedule.name());
            // Computed from the collected codes at save time, so this flag is what
            // getLastPartialSuccessTime later filters on.
            boolean partialSuccess = sendingDatabase.isAllSuccessful(this);
            cv.put(Field.PARTIAL_SUCCESS.name(), partialSuccess);
            SendingDatabase.database.insert(DatabaseHelper.TABLE_NAME, null, cv);
        }
    }
}
