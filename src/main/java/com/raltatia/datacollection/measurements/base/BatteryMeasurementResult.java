/*
 * Copies battery readings from the intent held by a CurrentBatteryStatus into nullable fields,
 * writes each field to its own column in ContentValues, and turns level, charging status and plug
 * state into a low or okay battery scheduling event. readFromStatus is what fills the fields, so
 * the save and event methods only see readings after it has run. The nested SaveableField enum
 * lists the columns, and toContentValues walks it to choose which field goes under which column
 * name.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.content.Intent;
import android.os.BatteryManager;

import com.raltatia.sdk.current.common.measurements.base.CurrentBatteryStatus;
import com.raltatia.sdk.current.common.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.sdk.current.common.utils.CommonDbUtils;
import com.raltatia.sdk.current.common.utils.DbField;

public class BatteryMeasurementResult implements Saveable {
    public Integer level;
    public Integer scale;
    public Integer health;
    public Integer plugged;
    public Integer status;
    public String technology;
    public Integer temperature;
    public Integer voltage;
    public Boolean present;

    /**
     * getIntent is called again before each field, and a null intent makes that field null rather
     * than a default. When the intent is present, a missing int extra becomes -1, a missing
     * "technology" becomes whatever getStringExtra returns, and a missing "present" becomes true.
     */
    public void readFromStatus(CurrentBatteryStatus currentBatteryStatus) {
        Intent intent = currentBatteryStatus.getIntent();
        level = intent != null
                ? intent.getIntExtra("level", -1)
                : null;
        intent = currentBatteryStatus.getIntent();
        scale = intent != null
                ? intent.getIntExtra("scale", -1)
                : null;
        intent = currentBatteryStatus.getIntent();
        health = intent != null
                ? intent.getIntExtra("health", -1)
                : null;
        intent = currentBatteryStatus.getIntent();
        plugged = intent != null
                ? intent.getIntExtra("plugged", -1)
                : null;
        intent = currentBatteryStatus.getIntent();
        status = intent != null
                ? intent.getIntExtra("status", -1)
                : null;
        intent = currentBatteryStatus.getIntent();
        technology = intent != null
                ? intent.getStringExtra("technology")
                : null;
        intent = currentBatteryStatus.getIntent();
        temperature = intent != null
                ? intent.getIntExtra("temperature", -1)
                : null;
        intent = currentBatteryStatus.getIntent();
        voltage = intent != null
                ? intent.getIntExtra("voltage", -1)
                : null;
        intent = currentBatteryStatus.getIntent();
        present = intent != null
                ? intent.getBooleanExtra("present", true)
                : null;
    }

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        // Walks every enum constant in declaration order and uses the constant's name as the
        // column key. A constant with no case here falls to default and is passed to putValue with
        // a null value.
        for (SaveableField saveableField : SaveableField.values()) {
            String name = saveableField.getName();
            Object value = null;
            switch (saveableField) {
                case BT_LEVEL:
                    value = level;
                    break;
                case BT_SCALE:
                    value = scale;
                    break;
                case BT_HEALTH:
                    value = health;
                    break;
                case BT_PLUGGED:
                    value = plugged;
                    break;
                case BT_STATUS:
                    value = status;
                    break;
                case BT_TECH:
                    value = technology;
                    break;
                case BT_TEMP:
                    value = temperature;
                    break;
                case BT_VOLT:
                    value = voltage;
                    break;
                case BT_PRESENT:
                    value = present;
                    break;
                default:
                    break;
            }
            CommonDbUtils.putValue(contentValues, name, value);
        }
        return contentValues;
    }

    @Override
    public ScheduleManager.Event getScheduleManagerEvent() {
        // A null level (no intent) counts as okay; level -1 counts as low.
        if (level != null && level <= 15) {
            // Only reached when the raw level, not scaled by scale, is 15 or less. For example,
            // level 10 with status discharging and plugged 0 gives BATTERY_LOW, while level 10
            // with a USB plug, or level 16 with any state, gives BATTERY_OKAY.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL) {
                // Charging or full, battery is not considered low
            } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                    plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                    plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                // Plugged in, battery is not considered low
            } else {
                return ScheduleManager.Event.BATTERY_LOW;
            }
        }

        return ScheduleManager.Event.BATTERY_OKAY;
    }

    /**
     * Column definitions for battery results, each naming its Java type and the version that added
     * it. Every constant here uses version 3000000. getName returns the constant name, so renaming
     * a constant also renames its column.
     */
    public enum SaveableField implements DbField {
        BT_LEVEL(3000000, Integer.class),
        BT_SCALE(3000000, Integer.class),
        BT_HEALTH(3000000, Integer.class),
        BT_PLUGGED(3000000, Integer.class),
        BT_STATUS(3000000, Integer.class),
        BT_TECH(3000000, String.class),
        BT_TEMP(3000000, Integer.class),
        BT_VOLT(3000000, Integer.class),
        BT_PRESENT(3000000, Boolean.class);

        public final Class type;
        public final int version;

        SaveableField(int init_version, Class fieldType) {
            type = fieldType;
            version = init_version;
        }

        public String getName() {
            return name();
        }

        public Class getType() {
            return type;
        }

        public int getVersionAdded() {
            return version;
        }
    }
}
