package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SensorProperties {
    private static final String
            SENSORS = "sensors",
            NAME = "name",
            VENDOR = "vendor",
            TYPE = "type",
            VERSION = "version",
            MAXIMUM_RANGE = "maximumRange",
            RESOLUTION = "resolution",
            POWER_MA = "powerMa";

    /**
     * One entry per sensor that SensorManager lists.
     */
    public static JSONObject getProperties (Context context)
    throws JSONException {
        JSONObject props = new JSONObject();
        JSONArray sensors = new JSONArray();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
                JSONObject entry = new JSONObject();
                entry.put(NAME, sensor.getName());
                entry.put(VENDOR, sensor.getVendor());
                entry.put(TYPE, sensor.getStringType());
                entry.put(VERSION, sensor.getVersion());
                entry.put(MAXIMUM_RANGE, (double) sensor.getMaximumRange());
                entry.put(RESOLUTION, (double) sensor.getResolution());
                entry.put(POWER_MA, (double) sensor.getPower());
                sensors.put(entry);
            }
        }
        props.put(SENSORS, sensors);
        return props;
    }
}
