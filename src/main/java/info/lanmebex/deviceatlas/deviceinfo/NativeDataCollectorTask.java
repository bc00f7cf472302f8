package info.lanmebex.deviceatlas.deviceinfo;

import android.os.Build;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers the native-layer facts of the device (kernel and supported ABIs) into the master
 * collector under "native". Runs after the Java task.
 */
class NativeDataCollectorTask implements Callable<Void> {
    private static final String NATIVE = "native";

    private final DataCollector master;

    NativeDataCollectorTask(DataCollector master) {
        this.master = master;
    }

    public Void call() throws JSONException {
        JSONObject props = new JSONObject();
        props.put("osName", System.getProperty("os.name"));
        props.put("kernelVersion", System.getProperty("os.version"));
        props.put("osArch", System.getProperty("os.arch"));
        props.put("supportedAbis", new JSONArray(Build.SUPPORTED_ABIS));
        props.put("supported32BitAbis", new JSONArray(Build.SUPPORTED_32_BIT_ABIS));
        props.put("supported64BitAbis", new JSONArray(Build.SUPPORTED_64_BIT_ABIS));
        master.addProperties(NATIVE, props);
        return null;
    }
}
