package info.lanmebex.deviceatlas.deviceinfo;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CpuProperties {
    private static final String TAG = CpuProperties.class.getName();

    private static final String
            PROCESSORS = "processors",
            SUPPORTED_ABIS = "supportedAbis",
            ARCHITECTURE = "architecture",
            MAX_FREQUENCY_KHZ = "maxFrequencyKhz",
            HARDWARE = "hardware";

    private static final String CPU0_MAX_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    /**
     * Core count, ABIs and architecture; the maximum clock of cpu0 when the kernel exposes it.
     */
    public static JSONObject getProperties ()
    throws JSONException {
        JSONObject props = new JSONObject();
        props.put(PROCESSORS, Runtime.getRuntime().availableProcessors());
        props.put(SUPPORTED_ABIS, new JSONArray(Build.SUPPORTED_ABIS));
        props.put(ARCHITECTURE, System.getProperty("os.arch"));
        props.put(HARDWARE, Build.HARDWARE);

        try (BufferedReader reader = new BufferedReader(new FileReader(CPU0_MAX_FREQ))) {
            String line = reader.readLine();
            if (line != null) {
                props.put(MAX_FREQUENCY_KHZ, Long.parseLong(line.trim()));
            }
        } catch (IOException | NumberFormatException e) {
            // not exposed on this device
        }
        return props;
    }
}
