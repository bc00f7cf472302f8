package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONException;
import org.json.JSONObject;

class RuntimeSystemProperties {
    private static final String
            VM_NAME = "vmName",
            VM_VERSION = "vmVersion",
            RUNTIME_NAME = "runtimeName",
            RUNTIME_VERSION = "runtimeVersion",
            JAVA_VERSION = "javaVersion",
            TARGET_SDK_VERSION = "targetSdkVersion",
            DEBUGGABLE = "debuggable";

    /**
     * The virtual machine and runtime this app runs on, and how the app was built for it.
     */
    public static JSONObject getProperties (Context context)
    throws JSONException {
        JSONObject props = new JSONObject();
        props.put(VM_NAME, System.getProperty("java.vm.name"));
        props.put(VM_VERSION, System.getProperty("java.vm.version"));
        props.put(RUNTIME_NAME, System.getProperty("java.runtime.name"));
        props.put(RUNTIME_VERSION, System.getProperty("java.runtime.version"));
        props.put(JAVA_VERSION, System.getProperty("java.version"));
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        props.put(TARGET_SDK_VERSION, applicationInfo.targetSdkVersion);
        props.put(DEBUGGABLE, (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        return props;
    }
}
