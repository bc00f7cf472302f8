package info.lanmebex.deviceatlas.deviceinfo;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

class UsbProperties {
    private static final String
            CONFIG = "config",
            STATE = "state";

    /**
     * The USB gadget configuration and state as the system properties give them; empty strings
     * when they are not set.
     */
    public static JSONObject getProperties ()
    throws JSONException {
        JSONObject props = new JSONObject();
        props.put(CONFIG, systemProperty("sys.usb.config"));
        props.put(STATE, systemProperty("sys.usb.state"));
        return props;
    }

    private static String systemProperty (String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
