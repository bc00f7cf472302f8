/*
 * Exports a database table to a CSV file on external storage and can hand that file to an email
 * chooser. The constructor names and opens the file and its writer; exportTable then reads the
 * table's columns, keeps only those on a fixed list, and writeCursor writes a quoted header and
 * one quoted line per row. The caller closes the writer's stream afterwards, as ExportAndEmailTask
 * does on a background thread before sending the file from the UI thread.
 */
package com.raltatia.datacollection.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.raltatia.datacollection.R;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.base.LocationMeasurementResult;
import com.raltatia.sdk.current.common.DeviceApi;
import com.raltatia.sdk.current.common.annotations.Expose;
import com.raltatia.sdk.current.common.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DbExporter {
    public final Context context;
    public final String tableName;
    /**
     * Stays null when external storage is not writable or the directory cannot be made.
     */
    public File outputFile;
    /**
     * Null in the same cases as outputFile and also when the file cannot be opened; writeCursor
     * then writes nothing.
     */
    public Exporter_csv csvWriter;

    public DbExporter(Context context, String tableName) {
        this.context = context;
        this.tableName = tableName;
        createOutputFile();
    }

    public final void exportTable(SQLiteDatabase database, String tableName) throws IOException {
        String[] columnNamesArray;
        // "WHERE 0" matches no rows, so this cursor only supplies the table's column names.
        Cursor cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE 0", null);
        if(cursor == null) {
            columnNamesArray = new String[0];
        } else {
            columnNamesArray = cursor.getColumnNames();
            cursor.close();
        }
        List<String> allowedColumns = Arrays.asList("name", "time", "loc_accuracy", "loc_age",
                "altitude", "loc_bearing", "loc_speed", "latitude", "longitude", "loc_provider", "loc_sat", "loc_enabled",
                "screen_on", "screen_locked", "cdma_dbm", "cdma_ecio", "evdo_dbm", "evdo_ecio", "evdo_snr", "gsm_bit_error_rate", "gsm_signal_strength",
                "lte_rsrp", "lte_rsrq", "lte_rssnr", "ss_operator_alpha", "ss_operator_alpha_lng", "ss_is_manual", "ss_operator_num",
                "ss_roaming", "ss_state", "ci_populated", "cdma_lat", "cdma_lng", "cdma_net_id", "cdma_sys_id", "cdma_bsid",
                "cs_cdma_asu", "cs_cdma_dbm", "cs_cdma_ecio", "cs_cdma_level", "cs_evdo_dbm", "cs_evdo_ecio", "cs_evdo_level", "cs_evdo_snr",
                "gsm_cid", "gsm_lac", "gsm_mcc", "gsm_mnc", "cs_gsm_asu", "cs_gsm_dbm", "cs_gsm_level",
                "lte_ci", "lte_mcc", "lte_mnc", "lte_pci", "lte_tac", "cs_lte_asu", "cs_lte_dbm", "cs_lte_level", "cs_lte_timing_advance",
                "wcdma_cid", "wcdma_lac", "wcdma_mcc", "wcdma_mnc", "wcdma_psc",
                "cs_wcdma_asu", "cs_wcdma_dbm", "cs_wcdma_level",
                "network_type_int", "network_type", "call_state", "data_enabled", "data_state", "data_activity", "is_network_roaming",
                "network_id", "network_id_sim", "network_name", "network_name_sim",
                "sb_active_count", "sb_mccmnc_list",
                "wf_bssid", "wf_freq", "wf_ssid", "wf_hidden_ssid", "wf_link_spd", "wf_rssi", "wf_mac_address", "wf_ip",
                "wf_supplicant_state", "dhcp_dns1", "dhcp_dns2", "dhcp_gateway", "dhcp_ip", "dhcp_lease_dur", "dhcp_netmask", "dhcp_server_addr",
                "wf_capabilities", "wf_center_fq_0", "wf_center_fq_1", "wf_channel_wd", "wf_fq", "wf_80211mc", "wf_passpoint", "wf_level", "wf_operator_name",
                "wf_venue_name", "network_connection_type",
                "sp_http_lat_0_name", "sp_http_lat_0_url", "sp_http_lat_0_mean", "sp_http_lat_0_median", "sp_http_lat_0_succ", "sp_http_lat_0_max",
                "sp_http_lat_0_min", "sp_http_lat_0_full", "sp_http_lat_0_nr", "sp_http_lat_0_ip", "sp_http_lat_0_host",
                "sp_http_lat_1_name", "sp_http_lat_1_url", "sp_http_lat_1_mean", "sp_http_lat_1_median", "sp_http_lat_1_succ", "sp_http_lat_1_max",
                "sp_http_lat_1_min", "sp_http_lat_1_full", "sp_http_lat_1_nr", "sp_http_lat_1_ip", "sp_http_lat_1_host",
                "sp_http_lat_2_name", "sp_http_lat_2_url", "sp_http_lat_2_mean", "sp_http_lat_2_median", "sp_http_lat_2_succ", "sp_http_lat_2_max",
                "sp_http_lat_2_min", "sp_http_lat_2_full", "sp_http_lat_2_nr", "sp_http_lat_2_ip", "sp_http_lat_2_host",
                "sp_http_lat_3_name", "sp_http_lat_3_url", "sp_http_lat_3_mean", "sp_http_lat_3_median", "sp_http_lat_3_succ", "sp_http_lat_3_max",
                "sp_http_lat_3_min", "sp_http_lat_3_full", "sp_http_lat_3_nr", "sp_http_lat_3_ip", "sp_http_lat_3_host",
                "sp_http_lat_4_name", "sp_http_lat_4_url", "sp_http_lat_4_mean", "sp_http_lat_4_median", "sp_http_lat_4_succ", "sp_http_lat_4_max",
                "sp_http_lat_4_min", "sp_http_lat_4_full", "sp_http_lat_4_nr", "sp_http_lat_4_ip", "sp_http_lat_4_host",
                "sp_lat_unreliable",
                "sp_dl_tts", "sp_dl_speed", "sp_dl_speed_trimmed", "sp_dl_size", "sp_dl_time", "sp_dl_threads", "sp_dl_ip", "sp_dl_host", "sp_cdn", "sp_dl_unreliable",
                "sp_ul_tts", "sp_ul_speed", "sp_ul_speed_trimmed", "sp_ul_size", "sp_ul_time", "sp_ul_threads", "sp_ul_ip", "sp_ul_host", "sp_ul_unreliable",
                "public_ip");
        List<String> allowedExistentColumns = new ArrayList<>();
        for(String column : columnNamesArray) {
            // The match is case-insensitive against the all-lowercase list, but the column keeps
            // its own spelling for the query, so "Latitude" is kept as "Latitude".
            if(allowedColumns.contains(column.toLowerCase())) {
                allowedExistentColumns.add(column);
            }
        }
        cursor = database.rawQuery("select "
                + StringUtils.join(allowedExistentColumns, new StringUtils.PassThroughStringTransform())
                + " from " + tableName, new String[0]);
        writeCursor(cursor);
    }

    public final void createOutputFile() {
        // Without write access no file or writer is created, leaving both fields null.
        if(Environment.getExternalStorageDirectory().canWrite()) {
            File directory = new File(Environment.getExternalStorageDirectory() + "/"
                    + context.getResources().getString(R.string.app_directory_name) + "/");
            if(!directory.exists()) {
                // mkdir makes only the last level, which is enough here because the parent is the
                // storage root.
                if(!directory.mkdir()) {
                    return;
                }
            }
            DateFormat df = DateFormat.getDateTimeInstance();
            String timeString = df.format(new Date());
            // The locale's date-time text is made file-name friendly: spaces become underscores,
            // colons are dropped and slashes become dashes, so "3:04:05 PM" turns into "30405_PM".
            String fullName = (tableName + "_" + timeString + ".csv").replaceAll(" ", "_")
                    .replaceAll(":", "").replaceAll("/", "-");
            outputFile = new File(directory, fullName);

            try {
                // A failure here is ignored; the FileOutputStream below creates the file anyway if
                // it can.
                outputFile.createNewFile();
            } catch (IOException e) {
                // ignored
            }

            try {
                csvWriter = new Exporter_csv(new BufferedOutputStream(new FileOutputStream(outputFile)));
            } catch (FileNotFoundException e) {
                // ignored
            }
        }
    }

    public void writeCursor(Cursor cursor) throws IOException {
        int columns = cursor.getColumnCount();
        // Without a writer nothing is written and the cursor is left where it was.
        if(csvWriter == null) return;
        for(int i = 0; i < columns; i++) {
            boolean last = i == columns - 1;
            csvWriter.writeField(cursor.getColumnName(i), last);
        }
        // Ends the header line: each column name quoted, commas between, then this newline.
        csvWriter.stream.write("\n".getBytes());
        cursor.moveToFirst();
        int max = cursor.getCount();
        // On an empty cursor moveToFirst leaves the position at 0, equal to the count of 0, so
        // only the header is written.
        while(cursor.getPosition() < max) {
            for(int j = 0; j < columns; j++) {
                String value;
                // Exact, case-sensitive match against the enum constant names; these columns are
                // read with getDouble so Java's double text keeps their full precision.
                if(cursor.getColumnName(j).equals(LocationMeasurementResult.SaveableField.LATITUDE.name())
                        || cursor.getColumnName(j).equals(LocationMeasurementResult.SaveableField.LONGITUDE.name())) {
                    value = cursor.getDouble(j) + "";
                } else {
                    DeviceApi.getInstance();
                    // FLOAT columns go through getFloat, which narrows them to float precision;
                    // other types use getString, and a SQL NULL comes back as null and is written
                    // as "null" in quotes.
                    value = cursor.getType(j) == Cursor.FIELD_TYPE_FLOAT ? cursor.getFloat(j) + "" : cursor.getString(j);
                }
                boolean last = j == columns - 1;
                csvWriter.writeField(value, last);
            }
            csvWriter.stream.write("\n".getBytes());
            // moveToNext advances the position the loop condition tests; past the last row it
            // equals the count and the loop ends.
            cursor.moveToNext();
        }
    }

    /**
     * Writes fields to a buffered stream, so nothing reaches the file until the stream is flushed
     * or closed.
     */
    public class Exporter_csv {
        public final BufferedOutputStream stream;

        public Exporter_csv(BufferedOutputStream stream) {
            this.stream = stream;
        }

        public void writeField(String value, boolean last) throws IOException {
            // Each value is wrapped in double quotes, followed by a comma unless it is last, and
            // encoded with the platform default charset; any exception is swallowed, so no
            // IOException leaves this method.
            try {
                value = "\"" + value + "\"";
                if(!last) value += ",";
                stream.write(value.getBytes());
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Exports the composite_measurements table and then offers the file through an email chooser;
     * the pre and post steps run on the UI thread and the export runs in the background.
     */
    @Expose
    public static class ExportAndEmailTask extends AsyncTask<Void, Integer, Void> {
        public final Context context;
        public ProgressDialog progressDialog;
        public ArrayList<Uri> attachments = new ArrayList<>();

        @Expose
        public ExportAndEmailTask(Context context, boolean simple) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            // Shows a spinner dialog, so the context must be able to show a window, such as an
            // Activity.
            progressDialog = ProgressDialog.show(context, "", "");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Exporting ... ");
        }

        @Override
        public Void doInBackground(Void... args) {
            return exportDatabase();
        }

        @Override
        public void onPostExecute(Void args) {
            sendEmail();
        }

        /**
         * Builds a fresh attachment list and assigns it to the field only at the end, so
         * onPostExecute sees the finished list.
         */
        public Void exportDatabase() {
            Context context = this.context;
            ArrayList<Uri> attachments = new ArrayList<>();
            DbExporter dbExporter = new DbExporter(context, "composite_measurements");
            MeasurementDatabase.getInstance();
            SQLiteDatabase database = MeasurementDatabase.database;
            try {
                dbExporter.exportTable(database, "composite_measurements");
                // Closing flushes the buffered CSV to disk; when no writer exists the dereference
                // throws and the catch below absorbs it, as it does any export error.
                if(dbExporter.csvWriter.stream != null) dbExporter.csvWriter.stream.close();
            } catch(Exception e) {
                // ignored
            }
            // The file is attached whenever it was named, even if the export failed and left it
            // empty.
            if(dbExporter.outputFile != null) attachments.add(Uri.fromFile(dbExporter.outputFile));
            this.attachments = attachments;
            return null;
        }

        public void sendEmail() {
            // Runs on the UI thread after exportDatabase; the toast is shown whether or not the
            // export succeeded.
            progressDialog.dismiss();
            Toast.makeText(context, "Data exported to sd Card", Toast.LENGTH_LONG).show();
            // ACTION_SEND_MULTIPLE takes the file list through EXTRA_STREAM; the chooser lets the
            // user pick the sending app.
            Intent intentEmail = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intentEmail.setType("plain/text");
            intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[] { "export@company.example" });
            intentEmail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            intentEmail.putExtra(Intent.EXTRA_SUBJECT, "Data Collection Test");
            context.startActivity(Intent.createChooser(intentEmail, "Send email..."));
        }
    }
}
