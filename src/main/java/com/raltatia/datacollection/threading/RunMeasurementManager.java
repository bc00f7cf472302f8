/*
 * Runs runnables in the background through one shared instance whose pool keeps no idle core
 * threads and queues nothing. On API levels 18 and 19 each runnable gets a fresh thread instead,
 * and a runnable the pool refuses is dropped silently.
 */
package com.raltatia.datacollection.threading;

import android.os.Build;

import com.raltatia.sdk.current.common.DeviceApi;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool manager for handling concurrent measurements.
 */

public class RunMeasurementManager {
    public static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
    /**
     * Upper bound on live pool threads; with 4 processors this is 4 * 2 + 1 = 9, so a tenth
     * runnable arriving while nine are busy is rejected.
     */
    public static final int MAX_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2 +1;

    public final ThreadPoolExecutor executor;

    public static RunMeasurementManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public RunMeasurementManager() {
        // Core size 0 lets every thread end after 60 idle seconds; the SynchronousQueue holds
        // nothing, so each task either takes an idle thread or starts a new one up to
        // MAX_POOL_SIZE.
        executor = new ThreadPoolExecutor(0, MAX_POOL_SIZE, 60L, KEEP_ALIVE_UNIT,
                new SynchronousQueue<Runnable>(), new PriorityThreadFactory(Thread.MAX_PRIORITY));
    }

    public void execute(Runnable runnable) {
        DeviceApi.getInstance();
        // On API 18 and 19 the runnable gets its own thread instead of the pool
        if(Build.VERSION.SDK_INT == 18 || Build.VERSION.SDK_INT == 19) {
            Thread thread = new Thread(runnable);
            thread.setName("MEAS_API18_THR");
            try {
                thread.start();
            } catch(IllegalThreadStateException e) {
                // ignored
            }
            return;
        }

        try {
            // submit wraps the runnable in a Future that is discarded, so exceptions thrown by the
            // runnable are captured there and never surface.
            executor.submit(runnable);
        } catch(RejectedExecutionException | NullPointerException e) {
            // ignored
        }

    }

    public static final class SingletonHolder {
        public static final RunMeasurementManager INSTANCE = new RunMeasurementManager();
    }
}
