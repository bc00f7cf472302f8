/*
 * Gathers data into one shared JSONObject and hands a final JSON to every registered callback on
 * the UI thread. collectStats starts a background thread that runs a DataCollectorTask on a
 * single-thread executor for at most ten seconds, then a NativeDataCollectorTask with no limit. It
 * records any failure as an error, then calls doCallback. Within this class, allData changes only
 * through addProperties and addError, both of which lock it. prepareFinalJson wraps allData under
 * "data" next to an "info" object of metadata and timings. Callbacks must be registered before
 * collectStats, and both timings count from construction.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main class for initializing, managing and using the data collector.
 *
 */
public class DataCollector {

    public static final String DATA = "data";
    public static final String INFO = "info";
    private static final String TAG = DataCollector.class.getName();

    private static final String SOURCE = "source";
    private static final String VERSION = "version";
    private static final String LIBRARY_VERSION = "0.16";
    private static final String DATA_COLLECTOR_KEY = "dataCollectorKey";
    private static final String DATE = "date";
    private static final String APPLICATION_ID = "applicationId";
    private static final String ERRORS = "errors";
    /**
     * Shared static formatter, fixed to UTC by the static block; the pattern keeps minutes and a
     * numeric offset such as +0000.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
    private static final String DATA_COLLECTION_TOTAL_TIME = "dataCollectionTotalTime";
    private static final String DATA_COLLECTION_BLOCKING_TIME = "dataCollectionBlockingTime";
    /**
     * Applies only to the Java-side task; the native task is awaited without a limit.
     */
    private static final long TIMEOUT_SEC = 10;
    private final List<HandleDataCallback> registeredCallbacks = new ArrayList<>();
    /**
     * Stays empty when no valid key was ever set.
     */
    private String dataCollectorKey = "";
    private JSONObject allData = new JSONObject();
    private final List<CustomProperties> customProperties = new ArrayList<>();
    /**
     * Taken when the object is created, so both reported times count from construction rather than
     * from collectStats.
     */
    private long dataCollectionStart = System.nanoTime();
    private long dataCollectionBlockingTime;
    private final Activity activityContext;

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public DataCollector(Activity testActivity, String dataCollectorKey) {
        activityContext = testActivity;

        // An invalid key is only logged, leaving the field at its previous value.
        setDataCollectorKey(dataCollectorKey);
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public DataCollector(String dataCollectorKey) {
        activityContext = ActivityLifeCycleCallback.getCurrentActivity();

        setDataCollectorKey(dataCollectorKey);
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifeCycleCallback());
    }

    /**
     * Handle data in main thread
     */
    private void doCallback() {

        // Built once, so every callback receives the same object.
        final JSONObject toReturn = prepareFinalJson();

        Activity activity = ActivityFactory.getActivity(activityContext);

        for (final HandleDataCallback callback : registeredCallbacks) {
            // Each callback is posted as its own Runnable to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.handleData(toReturn);
                }
            });
        }
    }

    private String getAppName() {
        ApplicationInfo applicationInfo = activityContext.getApplicationInfo();
        return applicationInfo.loadLabel(activityContext.getPackageManager()).toString();
    }

    private String getApplicationId() {
        return activityContext.getPackageName();
    }

    /**
     * Represent exception in following format:
     * "Exception_full_name - class_name.method_with_exception(line_number)"
     *
     * @param t The exception
     */
    private String prepareException(Throwable t) {
        // Walks to the root cause, stopping after 50 steps so that a cyclic cause chain still
        // ends.
        for (int i = 0; (t.getCause() != null) && (i < 50); i++) {
            t = t.getCause();
        }
        StringBuilder result = new StringBuilder();
        result.append(t.toString()).append(" - ");
        String packageName = this.getClass().getPackage().getName();
        for (StackTraceElement element : t.getStackTrace()) {
            String fileName = element.getClassName();
            if (fileName.startsWith(packageName)) {
                result.append(fileName.substring(packageName.length() + 1))
                        .append(".")
                        .append(element.getMethodName())
                        .append("(")
                        .append(element.getLineNumber())
                        .append(")");
                break;
            }
        }
        return result.toString();
    }

    private JSONObject prepareFinalJson() {
        JSONObject toReturn = new JSONObject();
        // Locked so that addProperties and addError wait while the result is assembled.
        synchronized (allData) {
            try {

                final JSONObject info = new JSONObject();
                info.put(VERSION, LIBRARY_VERSION)
                        .put(DATE, DATE_FORMAT.format(new Date()))
                        .put(SOURCE, getAppName())
                        .put(DATA_COLLECTOR_KEY, dataCollectorKey)
                        .put(APPLICATION_ID, getApplicationId());
                toReturn.put(DATA, allData);
                // Total time is measured when the result is built, in milliseconds since
                // construction.
                info.put(DATA_COLLECTION_TOTAL_TIME, getDataCollectionTimeMilliseconds(System.nanoTime()));
                info.put(DATA_COLLECTION_BLOCKING_TIME, dataCollectionBlockingTime);
                toReturn.put(INFO, info);
            } catch (JSONException e) {
                // On failure only a log entry is written, and the returned object may lack some
                // keys.
                Log.d(TAG, e.toString());
            }
        }
        return toReturn;
    }

    protected void addError(String error) {
        Log.d(TAG, error);
        synchronized (allData) {
            try {
                JSONArray errorsArray;
                // The errors array is created on the first error, and later errors append to the
                // same array.
                if (allData.has(ERRORS)) {
                    errorsArray = allData.getJSONArray(ERRORS);
                } else {
                    errorsArray = new JSONArray();
                }
                errorsArray.put(error);
                allData.put(ERRORS, errorsArray);
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    protected void addProperties(String key, Object value) {
        try {
            synchronized (allData) {
                allData.put(key, value);
            }
        } catch (JSONException e) {
            // A failed put is recorded in the errors array instead of reaching the caller.
            addError(e.toString());
        }
    }

    /**
     * Main method for collecting data. Collecting data takes place in another thread,
     * and calls callback when done. Once done, this method will notify callback with found data.
     */
    public void collectStats() {
        // Without callbacks nothing is collected, and the blocking time is left unchanged.
        if (registeredCallbacks.isEmpty()) {
            Log.e(TAG, "Not collecting data as no callbacks registered.");
            return;
        }

        try {
            final DataCollector master = this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ExecutorService executor = Executors.newSingleThreadExecutor();
                    // The Java task gets at most TIMEOUT_SEC seconds; on timeout or failure it is
                    // cancelled with interruption and the cause is recorded.
                    final Future futureJava = executor.submit(new DataCollectorTask(activityContext, master, customProperties));
                    try {
                        futureJava.get(TIMEOUT_SEC, TimeUnit.SECONDS);
                    } catch (TimeoutException | InterruptedException | ExecutionException e) {
                        futureJava.cancel(true);
                        prepareExceptionAndAddError(e);
                    } finally {
                        // This runs in finally, so the native task and the callback run even after
                        // the Java task fails or times out. The executor has one thread, so if the
                        // cancelled task ignores the interrupt, this task waits behind it.
                        final Future futureNative = executor.submit(new NativeDataCollectorTask(master));
                        try {
                            // No timeout here: the callback waits until the native task ends.
                            futureNative.get();
                        } catch (InterruptedException | ExecutionException e) {
                            futureNative.cancel(true);
                            prepareExceptionAndAddError(e);
                        }

                        executor.shutdownNow();

                        // Runs on this background thread; doCallback itself posts each callback to
                        // the UI thread.
                        doCallback();
                    }
                }
            }).start();
        } catch (java.lang.Exception e) {
            Log.d(TAG, e.toString());
        }

        // Measured right after the thread is started, so it reflects time since construction on
        // the caller's thread. For example, it is 3 ms if collectStats returns 3 ms after the
        // object was built.
        dataCollectionBlockingTime = getDataCollectionTimeMilliseconds(System.nanoTime());
    }

    protected void prepareExceptionAndAddError(Throwable throwable) {
        addError(prepareException(throwable));
    }

    public void registerCallback(HandleDataCallback callback) {
        registeredCallbacks.add(callback);
    }

    public void registerCustomProperty(CustomProperties customProperty) {
        customProperties.add(customProperty);
    }

    public void setDataCollectorKey(String dataCollectorKey) {
        // Accepts one or more lowercase letters, digits or hyphens: "my-key-01" passes, while
        // "My_Key" is rejected.
        if (!Pattern.matches("^[a-z0-9-]+$", dataCollectorKey)) {
            Log.w(TAG, "Invalid data collector key provided.");
            return;
        }

        this.dataCollectorKey = dataCollectorKey;
    }

    private long getDataCollectionTimeMilliseconds(long current) {
        final long dataCollectionTotalTime = current - dataCollectionStart;
        // toMillis truncates, e.g. 2,500,000 ns becomes 2 ms.
        return TimeUnit.NANOSECONDS.toMillis(dataCollectionTotalTime);
    }
}
