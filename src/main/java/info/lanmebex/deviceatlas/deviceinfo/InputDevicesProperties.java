package info.lanmebex.deviceatlas.deviceinfo;

import android.view.InputDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InputDevicesProperties {
    private static final String
            DEVICES = "devices",
            NAME = "name",
            SOURCES = "sources",
            KEYBOARD_TYPE = "keyboardType",
            VIRTUAL = "virtual",
            EXTERNAL = "external",
            TOUCHSCREEN = "touchscreen";

    /**
     * One entry per input device the system knows.
     */
    public static JSONObject getProperties ()
    throws JSONException {
        JSONObject props = new JSONObject();
        JSONArray devices = new JSONArray();
        boolean touchscreen = false;
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device == null) {
                continue;
            }
            JSONObject entry = new JSONObject();
            entry.put(NAME, device.getName());
            entry.put(SOURCES, device.getSources());
            entry.put(KEYBOARD_TYPE, device.getKeyboardType());
            entry.put(VIRTUAL, device.isVirtual());
            entry.put(EXTERNAL, device.isExternal());
            devices.put(entry);
            touchscreen |= device.supportsSource(InputDevice.SOURCE_TOUCHSCREEN);
        }
        props.put(DEVICES, devices);
        props.put(TOUCHSCREEN, touchscreen);
        return props;
    }
}
