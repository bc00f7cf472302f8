package info.lanmebex.deviceatlas.deviceinfo;

import android.app.ActivityManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

class MemoryProperties {
    private static final String
            TOTAL_MB = "totalMb",
            AVAILABLE_MB = "availableMb",
            THRESHOLD_MB = "thresholdMb",
            LOW_MEMORY = "lowMemory",
            LOW_RAM_DEVICE = "lowRamDevice",
            MEMORY_CLASS_MB = "memoryClassMb",
            LARGE_MEMORY_CLASS_MB = "largeMemoryClassMb",
            MAX_HEAP_MB = "maxHeapMb";

    /**
     * System memory from ActivityManager, and this app's heap limits, in megabytes.
     */
    public static JSONObject getProperties (Context context)
    throws JSONException {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        JSONObject props = new JSONObject();
        props.put(TOTAL_MB, ConversionUtil.bytesToMegabytes(memoryInfo.totalMem));
        props.put(AVAILABLE_MB, ConversionUtil.bytesToMegabytes(memoryInfo.availMem));
        props.put(THRESHOLD_MB, ConversionUtil.bytesToMegabytes(memoryInfo.threshold));
        props.put(LOW_MEMORY, memoryInfo.lowMemory);
        props.put(LOW_RAM_DEVICE, activityManager.isLowRamDevice());
        props.put(MEMORY_CLASS_MB, activityManager.getMemoryClass());
        props.put(LARGE_MEMORY_CLASS_MB, activityManager.getLargeMemoryClass());
        props.put(MAX_HEAP_MB, ConversionUtil.bytesToMegabytes(Runtime.getRuntime().maxMemory()));
        return props;
    }
}
