/*
 * Gathers device information into the shared DataCollector by running a fixed series of property
 * collectors and two asynchronous loaders, GPU and web, then blocking until both loaders report
 * completion. call() starts the GPU load first, collects every synchronous group on the calling
 * thread, starts the web load, and then polls the two volatile flags that the loader callbacks
 * set. Caller-supplied custom properties are added only after both flags are true, so they always
 * come after every built-in group. The task holds the Activity and the master collector for its
 * whole run, and each group goes into the master under its own key.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

class DataCollectorTask implements Callable<Void> {
    private static final String TAG = DataCollectorTask.class.getName();

    /**
     * Section names that match the keys call() uses for each property group in the master
     * collector.
     */
    protected static final String AVAILABLE_FEATURES = "availableFeatures",
            BUILD = "build",
            BUILD_VERSION = "buildVersion",
            CPU = "cpu",
            MEMORY = "memory",
            DISPLAY = "display",
            TELEPHONY = "telephony",
            STORAGE = "storage",
            USB = "usb",
            CAMERA = "camera",
            GPU = "gpu",
            SENSORS = "sensors",
            BLUETOOTH = "bluetooth",
            CUSTOMER_PROPERTIES = "customerProperties",
            PRIVILEGE_ESCALATION = "privilegeEscalation",
            PERMISSIONS = "permissions",
            WEB = "web",
            VIBRATOR = "vibrator",
            AUDIO = "audio",
            INPUT_DEVICES_PROPERTIES = "inputDevices",
            GPS = "gps",
            RUNTIME_SYSTEM = "runtimeSystem",
            NETWORK = "network",
            MEDIA_CODECS = "mediaCodecs";

    /**
     * Set from callbacks on another thread and polled in call(); they are volatile, so each
     * update is visible to the polling thread.
     */
    private volatile boolean gpuComplete = false, webComplete = false;
    private Activity activityContext;
    private DataCollector master;
    /**
     * Stays null when the two-argument constructor is used, and gatherCustomProperties then adds
     * nothing.
     */
    private List<CustomProperties> customProperties = null;

    public DataCollectorTask (Activity activityContext, DataCollector master) {
        this.activityContext = activityContext;
        this.master = master;
    }

    public DataCollectorTask (Activity activityContext, DataCollector master, List<CustomProperties> customProperties) {
        this.activityContext = activityContext;
        this.master = master;
        this.customProperties = customProperties;
    }

    /**
     * Stores each custom entry under the name it reports for itself, in list order; call() runs
     * this only after both asynchronous loaders have finished.
     */
    private void gatherCustomProperties () throws JSONException {
        if (this.customProperties != null) {
            for (CustomProperties customProperty : this.customProperties) {            
                this.master.addProperties(customProperty.getPropertyName(), customProperty.getProperties());
            }
        }
    }

    /**
     * Reads every declared field of Build through reflection with no exclusions, so any field the
     * platform adds appears without code changes.
     */
    private JSONObject getBuildProperties () throws JSONException {
        Field[] fields = Build.class.getDeclaredFields();
        return getPropertiesFromFields(fields, null);
    }

    private JSONObject getBuildVersionProperties () throws JSONException {
        Class cls = android.os.Build.VERSION.class;
        Field[] fields = cls.getDeclaredFields();
        Set<String> ignoreThese = new HashSet<String>();
        // The exclusion is checked against the raw field name before camel-case conversion, so it
        // must be spelled as the field is declared.
        ignoreThese.add("SDK");
        return getPropertiesFromFields(fields, ignoreThese);
    }

    /**
     * Turns each field not in the ignore set into a camel-case key with a string value; a null
     * ignore set keeps every field, and fields that cannot be read are logged and skipped rather
     * than ending the loop.
     */
    private JSONObject getPropertiesFromFields (Field[] fields, Set<String> ignoreTheseFields) throws JSONException {
        JSONObject reporterProperties = new JSONObject();
        for (Field f : fields) {
            String name = f.getName();
            if (ignoreTheseFields == null || !ignoreTheseFields.contains(name)) {
                try {
                    // The name is reassigned here so the catch block logs the converted key rather
                    // than the raw field name.
                    name = StrUtil.toCamelCase(f.getName(), Locale.ROOT);
                    // For a static field the argument to get is ignored, so passing the name
                    // string works; a non-static field throws IllegalArgumentException and is
                    // left out like an inaccessible one.
                    Object value = f.get(name);
                    reporterProperties.put(name, StrUtil.asString(value));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    Log.d(TAG, "*** Can't access: " + name);
                }
            }
        }
        return reporterProperties;
    }

    /**
     * Callback contract for the asynchronous loaders: partial may deliver intermediate results,
     * and completed delivers the final ones and is the only signal that releases the wait in
     * call().
     */
    interface AsyncResponse {
        void partial(Properties properties);
        void completed(Properties properties);
    }

    private void handleAsyncGpuData (Activity activityContext) {
        new GpuLoader().load(activityContext, new AsyncResponse() {
            @Override
            public void partial(Properties properties) {}
            @Override
            public void completed(Properties properties) {
                Log.d(TAG, "**** GPU success CALLBACK!!!");
                try {
                    master.addProperties("gpu", properties.getProperties());
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                } finally {
                    // The flag is set in finally so that a JSONException while storing still ends
                    // the wait in call().
                    gpuComplete = true;
                }
            }
        });
    }

    private void handleAsyncWebData (WebPropertiesLoader loader) {
        loader.load(new AsyncResponse() {
            @Override
            public void partial(Properties properties) {
                // Each partial result is stored under the same "web" key that the completed result
                // later uses.
                Log.d(TAG, "**** WEB partial CALLBACK!!!");
                try {
                    master.addProperties("web", properties.getProperties());
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
            }

            @Override
            public void completed(Properties properties) {
                Log.d(TAG, "**** WEB success CALLBACK!!!");
                try {
                    master.addProperties("web", properties.getProperties());
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                } finally {
                    // As with the GPU flag, this is set even when storing fails, so call() can
                    // return.
                    webComplete = true;
                }
            }

        });
    }

    /**
     * Blocks the calling thread until both asynchronous loads finish, and an interrupt during the
     * sleep propagates as InterruptedException.
     */
    public Void call() throws JSONException, InterruptedException {
        Activity activity = ActivityFactory.getActivity(activityContext);
        
        // The GPU load is started first so that it runs alongside the synchronous collectors
        // below.
        handleAsyncGpuData(activity);
        WebPropertiesLoader webPropertiesLoader = new WebPropertiesLoader(activity);

        // Each group below is computed synchronously on this thread and stored in this order, and
        // a JSONException from any of them aborts call() before the wait loop.
        this.master.addProperties("build", this.getBuildProperties());
        this.master.addProperties("buildVersion", this.getBuildVersionProperties());
        this.master.addProperties("cpu", CpuProperties.getProperties());
        this.master.addProperties("memory", MemoryProperties.getProperties(activity));
        this.master.addProperties("display", DisplayProperties.getProperties(activity));
        this.master.addProperties("telephony", TelephonyProperties.getProperties(activity));
        this.master.addProperties("storage", StorageProperties.getProperties(activity, this.master));
        this.master.addProperties("usb", UsbProperties.getProperties());
        this.master.addProperties("camera", CameraProperties.getProperties(activity));
        this.master.addProperties("sensors", SensorProperties.getProperties(activity));
        this.master.addProperties("customerProperties", CustomerProperties.getProperties());
        this.master.addProperties("privilegeEscalation", PrivilegeEscalationProperties.getProperties());
        this.master.addProperties("permissions", PermissionProperties.getProperties(activity));
        this.master.addProperties("vibrator", VibratorProperties.getProperties(activity));
        this.master.addProperties("audio", AudioProperties.getProperties());
        this.master.addProperties("inputDevices", InputDevicesProperties.getProperties());
        this.master.addProperties("availableFeatures", AvailableFeatures.getProperties(activity));
        this.master.addProperties("gps", GpsProperties.getProperties(activity));
        this.master.addProperties("runtimeSystem", RuntimeSystemProperties.getProperties(activity));
        this.master.addProperties("network", NetworkProperties.getProperties());
        this.master.addProperties("mediaCodecs", MediaCodecProperties.getProperties());
        this.master.addProperties("bluetooth", BluetoothProperties.getProperties(activity));


        // The web load is started only after every synchronous group has been stored.
        handleAsyncWebData(webPropertiesLoader);

        // Polls every 100 ms and logs which loads are still pending; for example, with GPU done
        // and web pending, the message is "Waiting for WEB data...".
        while (!gpuComplete || !webComplete) {
            StringBuilder warnMsg = new StringBuilder();
            warnMsg.append("Waiting for");
            if (!gpuComplete) {
                warnMsg.append(" GPU");
            }
            if (!webComplete) {
                warnMsg.append(" WEB");
            }
            warnMsg.append(" data...");
            Log.d(TAG, warnMsg.toString());
            Thread.sleep(100);
        }

        // Custom properties go in last, after the GPU and web data are stored.
        gatherCustomProperties();

        return null;
    }
}
