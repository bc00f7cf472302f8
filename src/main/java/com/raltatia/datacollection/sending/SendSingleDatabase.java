/*
 * Uploads the rows of one measurement table to a server in batches and records each attempt in a
 * sending log. sendDatabase holds a shared lock and trims the table. It then loops: it opens a
 * cursor over the rows, may export them, serializes them, and posts them with buildRequest to the
 * URL from getUploadUrl. When the response check passes it deletes the sent id range. Each pass
 * that reaches the upload saves one RowInserter row. The loop ends after ten passes, after two
 * failures in a row, on an empty table, or when fewer than ten rows remain after the first pass.
 */
package com.raltatia.datacollection.sending;

import android.database.Cursor;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.exceptions.ExceptionsInterface;
import com.raltatia.datacollection.measurements.MeasurementManager.MeasurementClass;
import com.raltatia.datacollection.measurements.base.TimeMeasurementResult;
import com.raltatia.datacollection.measurements.templates.HasDbTable;
import com.raltatia.datacollection.measurements.templates.MeasurementDb;
import com.raltatia.datacollection.permissions.PermissionsManager;
import com.raltatia.datacollection.utils.DbExporter;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.datacollection.utils.NetworkUtils;
import com.raltatia.datacollection.utils.PreferenceManager;
import com.raltatia.datacollection.utils.Utils;
import com.raltatia.sdk.current.common.configurations.Config;

import h.c0;
import h.z;

import java.io.IOException;

public class SendSingleDatabase {

    /**
     * Serializes sendDatabase calls on the shared singleton, so two tables or threads never
     * interleave their upload loops or share the consecutiveFailures counter mid-run.
     */
    public final Object lock = new Object();
    /**
     * Failed attempts in a row within the current sendDatabase call. It is reset to 0 on entry and
     * after each accepted upload, and the loop stops once it reaches 2.
     */
    public int consecutiveFailures = 0;

    /**
     * The same reqBody bytes become the POST body and the input of the HMAC header computed with
     * the key from exceptions, so the signed bytes and the sent bytes are identical.
     */
    public final z buildRequest(String uploadUrl, byte[] reqBody) {
        z.a requestBuilder = new z.a().h(uploadUrl)
                .d("Content-Encoding", "gzip")
                .d("Accept", "*/*")
                .a("X-CLIENT-ID", exceptions.getClientId())
                .f("POST", NetworkUtils.createRequestBody(reqBody))
                .a("X-hmac", NetworkUtils.computeHmac(reqBody, exceptions.getHmacKey()))
                .a("X-hmac-version", "2");
        return requestBuilder.b();
    }

    /**
     * 发送表
     */
    public void sendDatabase(MeasurementClass type, HasDbTable measurement, MeasurementDb db, SendSchedule schedule,
            Config config) {
        String tableName = measurement.getTableName();

        if (Utils.shouldSkipSending()) {
            return;
        }

        synchronized (lock) {
            // Caps the measurement table at 50000 rows before any upload starts.
            DbUtils.trimTable(db, tableName, 50000L);

            consecutiveFailures = 0;

            // numFailures counts every pass, successful or not, so at most ten batches go out per
            // call. Successes never end the loop early, but two failures in a row do.
            for (int numFailures = 0; numFailures < 10 && consecutiveFailures < 2; numFailures++) {
                // Each pass gets its own log row, so one sendDatabase call can write up to ten
                // rows to the sending log.
                SendingDatabase.RowInserter rowInserter = new SendingDatabase.RowInserter();
                rowInserter.schedule = schedule;
                rowInserter.time = System.currentTimeMillis();
                rowInserter.tableName = tableName;
                //1.获取 cursor  获取表的 cursor
                Cursor cursor = measurement.getRowsCursor();
                cursor.moveToFirst();
                int rowCount = cursor.getCount();

                // An empty table returns before the try block, so no log row is saved for this
                // pass.
                if (rowCount == 0) {
                    cursor.close();
                    return;
                }
                //10. 第一次发送 不需要保证一定有10条以上 才发送   后续不足10条则停止发送
                if (numFailures > 0 && rowCount < 10) {
                    cursor.close();
                    return;
                }
                DatabaseJsonUtils dbUtils = new DatabaseJsonUtils();
                exportIfEnabled(type, cursor, tableName);

                DatabaseJsonUtils dbJsonUtils = new DatabaseJsonUtils();
                // The first element of the range is stored as the max id and the second as the min
                // id. That id range is exactly what deleteRows removes after an accepted upload.
                long[] ids = dbJsonUtils.getColumnRange(cursor, "_id");
                long maxTableId = ids[0];
                long minTableId = ids[1];
                rowInserter.maxId = maxTableId;
                rowInserter.minId = minTableId;
                long[] times = dbJsonUtils.getColumnRange(cursor, TimeMeasurementResult.SaveableField.TIME.name());
                long minTime = times[0];
                long maxTime = times[1];
                rowInserter.maxTime = minTime;
                rowInserter.minTime = maxTime;
                c0 response = null;
                try {
                    byte[] compressedBytes = dbUtils.toJsonBytes(cursor);

                    z request = buildRequest(getUploadUrl(type, config), compressedBytes);
                    // The logged BYTES value is the length of the serialized payload that was
                    // signed and sent.
                    rowInserter.bytes = compressedBytes.length;
                    long start = System.currentTimeMillis();
                    //2.发送测量结果   这个是同步请求
                    response = RaltaTiaNdcSdk.getHttpClient().l(request).execute();
                    // Elapsed milliseconds of the blocking call, despite the variable name.
                    long end = System.currentTimeMillis() - start;
                    rowInserter.addRowCount(rowCount);
                    rowInserter.addResponseCode(response.y());

                    // Rows are deleted only when the response check passes and db is non-null.
                    // Otherwise the same rows stay in the table, are re-read on the next pass, and
                    // count toward the two-failure stop.
                    if (response.P() && db != null) {
                        //4.把已经发送过的数据 从表中删除 下次读取不会读到了
                        measurement.deleteRows((int) rowInserter.minId, (int) rowInserter.maxId);
                        consecutiveFailures = 0;
                    } else {
                        consecutiveFailures++;
                    }

                    rowInserter.duration = end;

                    rowInserter.rows = rowCount;
                } catch (IOException | NullPointerException | IllegalStateException | IllegalArgumentException e) {
                    consecutiveFailures++;
                    rowInserter.addResponseCode(0);
                } finally {
                    // Runs for every pass that entered the try, including failed ones, so each
                    // attempt is logged before the cursor and response are closed.
                    rowInserter.save();
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                    if (response != null) {
                        response.close();
                    }
                }
            }
        }
    }

    /**
     * Supplies the client id, HMAC key and server URL. If it is unset, the resulting
     * NullPointerException is caught inside the loop, so each pass logs code 0 and the loop ends
     * after two passes.
     */
    public ExceptionsInterface exceptions;

    //3.根据 测量的类型 ,配置 得到 上传地址
    public final String getUploadUrl(MeasurementClass measurementType, Config config) {

        // Writes config into the shared SendingConfig singleton, which trySendIfDue also reads its
        // send periods from.
        SendingConfig sendingConfig = SendingConfig.InstanceHolder.instance;
        sendingConfig.config = config;
        return sendingConfig.buildUrl(exceptions, measurementType);
    }

    //5.开启自动导出时 将表数据导出到文件
    public final void exportIfEnabled(MeasurementClass dbType, Cursor cursor, String tableName) {

        boolean doExportToSdCard = false;
        // Export applies only to CORE and CORE_X_SPEED tables, and only when storage permission is
        // held.
        if ((dbType == MeasurementClass.CORE
                || dbType == MeasurementClass.CORE_X_SPEED)
                && PermissionsManager.SingletonHolder.instance.hasStoragePermission()) {
            // The preference is read once and cached in a static field. Later changes to the
            // stored preference are not seen while the field is non-null.
            if (RaltaTiaNdcSdk.autoExport == null) {
                RaltaTiaNdcSdk.autoExport = PreferenceManager.InstanceHolder.instance.getPreferences()
                        .getBoolean("autoExport", false);
            }
            doExportToSdCard = RaltaTiaNdcSdk.autoExport;
        }

        if (doExportToSdCard) {
            DbExporter dbExporter = new DbExporter(RaltaTiaNdcSdk.context, tableName);
            try {
                // An IOException during export is swallowed, so a failed export never blocks the
                // upload that follows.
                dbExporter.export(cursor);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Holder class: the singleton is created on first access to instance.
     */
    public static class SingletonHolder {
        public static final SendSingleDatabase instance = new SendSingleDatabase();
    }

    /**
     * Stored by name in the SCHEDULE column of the sending log. trySendIfDue queries only STANDARD
     * entries.
     */
    public enum SendSchedule {
        IMMEDIATE,
        STANDARD,
        DAILY,
        TEST;
    }

}
