/*
 * Turns stored measurement data into the JSON the sending code posts, in two forms. buildReport
 * assembles an in-memory object with an installation section (installation invariants plus
 * accounting fields) and a reports array holding one object of semi-variable and generic-variable
 * fields. toGzippedJson streams the same outer shape into a gzip buffer instead:
 * writeInstallationHeader opens the object and the reports array, writeRows emits one JSON object
 * per cursor row, and toGzippedJson closes both. The streamed header carries only the installation
 * invariants, not the accounting fields. writeString is the one place where text becomes bytes.
 */
package com.raltatia.datacollection.sending;

import android.database.Cursor;

import com.raltatia.datacollection.measurements.base.CellInfoMeasurementResult;
import com.raltatia.datacollection.measurements.base.DataUsageMeasurementResult;
import com.raltatia.datacollection.measurements.base.HumidityMeasurementResult;
import com.raltatia.datacollection.measurements.base.LightMeasurementResult;
import com.raltatia.datacollection.measurements.base.LocationMeasurementResult;
import com.raltatia.datacollection.measurements.base.PressureMeasurementResult;
import com.raltatia.datacollection.measurements.base.ServiceStateMeasurementResult;
import com.raltatia.datacollection.measurements.base.SignalStrengthMeasurementResult;
import com.raltatia.datacollection.measurements.base.TemperatureMeasurementResult;
import com.raltatia.datacollection.measurements.base.TimeMeasurementResult;
import com.raltatia.datacollection.measurements.invariable.AccountingFields;
import com.raltatia.datacollection.measurements.invariable.GenericVariable;
import com.raltatia.datacollection.measurements.invariable.Installation;
import com.raltatia.datacollection.measurements.invariable.SemiVariable;
import com.raltatia.sdk.current.common.DeviceApi;
import com.raltatia.sdk.current.common.utils.FileUtils;
import com.raltatia.sdk.current.common.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so a fresh instance per use, as DailyDataSender$1 creates, behaves the same as
 * a shared one.
 */
public class DatabaseJsonUtils {
   public DatabaseJsonUtils() {
   }

   /**
    * The result is a gzip of text like {"installation": {...}, "reports": [row,row]}, built in
    * memory.
    */
   public byte[] toGzippedJson(Cursor cursor) {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      GZIPOutputStream stream = null;

      try {
         // GZIPOutputStream writes its gzip header as soon as it is constructed, before any JSON
         // text.
         stream = new GZIPOutputStream(output);
         // The header leaves the object and the array open, so the rows must come next and the
         // closing brackets last.
         this.writeInstallationHeader(stream);
         this.writeRows(cursor, stream);
         this.writeString(stream, "]");
         this.writeString(stream, "}");
      } catch (IOException | JSONException e) {
         // return whatever was written so far
      } finally {
         // GZIPOutputStream writes its trailer on close, so the bytes are read from output only
         // after the finally block has passed the stream to closeQuietly.
         FileUtils.closeQuietly(stream);
      }

      return output.toByteArray();
   }

   /**
    * The two puts run in order, so if the second one fails the returned object has an installation
    * key but no reports key.
    */
   public JSONObject buildReport() {
      JSONObject report = new JSONObject();

      try {
         report.put("installation", this.buildInstallationJson());
         report.put("reports", this.buildReportsArray());
         return report;
      } catch (JSONException e) {
         return report;
      }
   }

   /**
    * Adds one key per enum constant, named by the constant's name; a failing put skips only that
    * key, and under org.json a null value leaves the key out.
    */
   public JSONObject buildInstallationJson() {
      JSONObject installation = new JSONObject();
      Installation.Invariant[] invariants = Installation.Invariant.values();

      for (Installation.Invariant invariant : invariants) {
         try {
            installation.put(invariant.name(), Installation.getInstance().getValue(invariant));
         } catch (JSONException e) {
            ;
         }
      }

      // Accounting fields are put after the invariants, so if a name appears in both, the
      // accounting value replaces the invariant one.
      AccountingFields accountingFields = new AccountingFields();
      AccountingFields.AccountingField[] fields = AccountingFields.AccountingField.values();

      for (AccountingFields.AccountingField field : fields) {
         try {
            installation.put(field.name(), accountingFields.getValue(field));
         } catch (JSONException e) {
            ;
         }
      }

      return installation;
   }

   /**
    * The returned array always holds exactly one report object, whatever the field getters return.
    */
   public JSONArray buildReportsArray() {
      JSONObject report = new JSONObject();
      SemiVariable.SaveableField[] semiVariableFields = SemiVariable.SaveableField.values();

      for (SemiVariable.SaveableField field : semiVariableFields) {
         // Both JSON errors and null pointer errors are caught per field, so a failing getter
         // drops only its own key.
         try {
            report.put(field.name(), SemiVariable.getValue(field));
         } catch (JSONException e) {
            ;
         } catch (NullPointerException e) {
            ;
         }
      }

      // Generic fields are put after the semi-variable ones, so on a name clash the generic value
      // wins.
      GenericVariable.SaveableField[] genericVariableFields = GenericVariable.SaveableField.values();

      for (GenericVariable.SaveableField field : genericVariableFields) {
         try {
            report.put(field.name(), GenericVariable.getValue(field));
         } catch (JSONException e) {
            ;
         } catch (NullPointerException e) {
            ;
         }
      }

      JSONArray reports = new JSONArray();
      reports.put(report);
      return reports;
   }

   /**
    * Unlike buildInstallationJson, this method doesn't catch a failing put per field; one
    * JSONException ends the whole streamed build in toGzippedJson.
    */
   public final void writeInstallationHeader(GZIPOutputStream stream) throws IOException, JSONException {
      this.writeString(stream, "{");
      this.writeString(stream, "\"installation\": ");
      JSONObject installation = new JSONObject();
      Installation.Invariant[] invariants = Installation.Invariant.values();

      for (Installation.Invariant invariant : invariants) {
         installation.put(invariant.name(), Installation.getInstance().getValue(invariant));
      }

      this.writeString(stream, installation.toString());
      this.writeString(stream, ", ");
      this.writeString(stream, "\"reports\": ");
      // The stream is left inside the open reports array; writeRows appends to it and
      // toGzippedJson closes it.
      this.writeString(stream, "[");
   }

   // Compares a column name with a field name, ignoring "_a" and "_b" suffixes
   public boolean isSameColumn(String columnName, String fieldName) {
      String name;
      if(columnName.endsWith("_a")) {
         name = columnName.replace("_a", "");
      } else {
         name = columnName;
      }

      if(name.endsWith("_b")) {
         name = name.replace("_b", "");
      }

      return name.equals(fieldName);
   }

   /**
    * Always starts at the first row, whatever the cursor's position on entry; for an empty cursor
    * isAfterLast is true at once and no rows are written, which leaves an empty reports array.
    */
   public final void writeRows(Cursor cursor, GZIPOutputStream stream) throws JSONException, IOException {
      cursor.moveToFirst();
      while(!cursor.isAfterLast()) {
         JSONObject row = new JSONObject();
         int columnCount = cursor.getColumnCount();

         for(int i = 0; i < columnCount; ++i) {
            // A column with a null name is skipped, so it is absent from the row object.
            if(cursor.getColumnName(i) != null) {
               String columnName = cursor.getColumnName(i);
               boolean hasValue;
               // SQL NULL and a null string both become JSONObject.NULL, which keeps the key in
               // the output, unlike a plain Java null.
               if(!cursor.isNull(i) && cursor.getString(i) != null) {
                  hasValue = true;
               } else {
                  hasValue = false;
               }

               if(!hasValue) {
                  row.put(columnName, JSONObject.NULL);
               } else {
                  boolean isCoordinate;
                  // Only the exact names LATITUDE and LONGITUDE are read as doubles; suffixed
                  // variants of them fall through to the later checks.
                  if(!cursor.getColumnName(i).equals("LATITUDE") && !cursor.getColumnName(i).equals("LONGITUDE")) {
                     isCoordinate = false;
                  } else {
                     isCoordinate = true;
                  }

                  if(isCoordinate) {
                     row.put(columnName, cursor.getDouble(i));
                  } else {
                     boolean isLongColumn;
                     // Columns matching any of these fields, with an optional "_a" and/or "_b"
                     // suffix as isSameColumn allows, are always written as longs, whatever their
                     // stored type.
                     if(!this.isSameColumn(cursor.getColumnName(i), LocationMeasurementResult.SaveableField.LOC_AGE.name())
                           && !this.isSameColumn(cursor.getColumnName(i), TimeMeasurementResult.SaveableField.TIME.name())
                           && !this.isSameColumn(cursor.getColumnName(i), CellInfoMeasurementResult.SaveableField.CDMA_LAT.name())
                           && !this.isSameColumn(cursor.getColumnName(i), CellInfoMeasurementResult.SaveableField.CDMA_LNG.name())
                           && !this.isSameColumn(cursor.getColumnName(i), SignalStrengthMeasurementResult.SaveableField.CDMA_ECIO.name())
                           && !this.isSameColumn(cursor.getColumnName(i), SignalStrengthMeasurementResult.SaveableField.CDMA_DBM.name())
                           && !this.isSameColumn(cursor.getColumnName(i), ServiceStateMeasurementResult.SaveableField.SS_STATE.name())
                           && !this.isSameColumn(cursor.getColumnName(i), CellInfoMeasurementResult.SaveableField.CDMA_SYS_ID.name())
                           && !this.isSameColumn(cursor.getColumnName(i), CellInfoMeasurementResult.SaveableField.CDMA_NET_ID.name())
                           && !this.isSameColumn(cursor.getColumnName(i), CellInfoMeasurementResult.SaveableField.CDMA_BSID.name())
                           && !this.isSameColumn(cursor.getColumnName(i), CellInfoMeasurementResult.SaveableField.CS_CDMA_ASU.name())
                           && !this.isSameColumn(cursor.getColumnName(i), CellInfoMeasurementResult.SaveableField.CS_CDMA_DBM.name())
                           && !this.isSameColumn(cursor.getColumnName(i), CellInfoMeasurementResult.SaveableField.CS_CDMA_ECIO.name())
                           && !this.isSameColumn(cursor.getColumnName(i), SignalStrengthMeasurementResult.SaveableField.EVDO_DBM.name())
                           && !this.isSameColumn(cursor.getColumnName(i), SignalStrengthMeasurementResult.SaveableField.EVDO_ECIO.name())
                           && !this.isSameColumn(cursor.getColumnName(i), SignalStrengthMeasurementResult.SaveableField.EVDO_SNR.name())
                           && !this.isSameColumn(cursor.getColumnName(i), SignalStrengthMeasurementResult.SaveableField.GSM_BIT_ERROR_RATE.name())
                           && !this.isSameColumn(cursor.getColumnName(i), SignalStrengthMeasurementResult.SaveableField.GSM_SIGNAL_STRENGTH.name())
                           && !this.isSameColumn(cursor.getColumnName(i), PressureMeasurementResult.PressureDbField.PRESSURE_ACC.name())
                           && !this.isSameColumn(cursor.getColumnName(i), LightMeasurementResult.LightSaveableField.LIGHT_ACC.name())
                           && !this.isSameColumn(cursor.getColumnName(i), HumidityMeasurementResult.HumidityDbField.HUMIDITY_ACC.name())
                           && !this.isSameColumn(cursor.getColumnName(i), TemperatureMeasurementResult.TemperatureDbField.TEMPERATURE_ACC.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_DELTA_TX_BYTES_WIFI.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_DELTA_RX_BYTES_WIFI.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_DELTA_TX_BYTES_CELL.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_DELTA_RX_BYTES_CELL.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_TOT_TX_BYTES_WIFI.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_TOT_RX_BYTES_WIFI.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_TOT_TX_BYTES_CELL.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_TOT_RX_BYTES_CELL.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_DELTA_TX_DROPS_WIFI.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_DELTA_TX_PACKETS_WIFI.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_DELTA_TX_DROPS_CELL.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_DELTA_TX_PACKETS_CELL.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_DELTA_RX_DROPS_WIFI.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_DELTA_RX_PACKETS_WIFI.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_DELTA_RX_DROPS_CELL.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_DELTA_RX_PACKETS_CELL.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_TOT_TX_DROPS_WIFI.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_TOT_TX_PACKETS_WIFI.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_TOT_TX_DROPS_CELL.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_TOT_TX_PACKETS_CELL.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_TOT_RX_DROPS_WIFI.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_TOT_RX_PACKETS_WIFI.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_TOT_RX_DROPS_CELL.name())
                           && !this.isSameColumn(cursor.getColumnName(i), DataUsageMeasurementResult.SaveableField.DT_TOT_RX_PACKETS_CELL.name())) {
                        isLongColumn = false;
                     } else {
                        isLongColumn = true;
                     }

                     if(isLongColumn) {
                        row.put(columnName, cursor.getLong(i));
                     } else {
                        if(DeviceApi.getInstance() == null) {
                           throw null;
                        }

                        // 2 is Cursor.FIELD_TYPE_FLOAT
                        boolean isFloat;
                        // Only columns that are neither coordinates nor in the long list reach
                        // this check of the stored SQLite type.
                        if(cursor.getType(i) == 2) {
                           isFloat = true;
                        } else {
                           isFloat = false;
                        }

                        if(isFloat) {
                           // Going through Float.toString keeps the float's short decimal form:
                           // 0.1f is written as 0.1 rather than 0.10000000149011612.
                           row.put(columnName, Double.parseDouble(Float.toString(cursor.getFloat(i))));
                        } else {
                           if(DeviceApi.getInstance() == null) {
                              throw null;
                           }

                           // 1 is Cursor.FIELD_TYPE_INTEGER
                           boolean isInteger;
                           // Integer-typed columns are read as longs; every other type falls back
                           // to getString.
                           if(cursor.getType(i) == 1) {
                              isInteger = true;
                           } else {
                              isInteger = false;
                           }

                           if(isInteger) {
                              row.put(columnName, cursor.getLong(i));
                           } else {
                              row.put(columnName, cursor.getString(i));
                           }
                        }
                     }
                  }
               }
            }
         }

         // Each row is written as soon as it is built, so only one row object is held in memory at
         // a time.
         this.writeString(stream, row.toString());
         cursor.moveToNext();
         // The comma is written only when another row follows, so the array never ends with a
         // trailing comma.
         if(!cursor.isAfterLast()) {
            this.writeString(stream, ",");
         }
      }

   }

   // Returns the column's value in the last row, then in the first row
   public long[] getFirstAndLastValues(Cursor cursor, String columnName) {
      // Needs a non-empty cursor, and leaves it positioned on the last row; for a single-row
      // cursor both entries are the same value.
      cursor.moveToFirst();
      long firstValue = cursor.getLong(cursor.getColumnIndex(columnName));
      cursor.moveToLast();
      long lastValue = cursor.getLong(cursor.getColumnIndex(columnName));
      return new long[]{lastValue, firstValue};
   }

   public final void writeString(GZIPOutputStream stream, String text) throws IOException {
      // All text, including brackets and separators, is encoded with the one StringUtils charset,
      // so the gzip content has a single encoding throughout.
      stream.write(text.getBytes(StringUtils.CHARSET));
   }
}
