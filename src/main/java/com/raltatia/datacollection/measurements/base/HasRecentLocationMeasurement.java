package com.raltatia.datacollection.measurements.base;

import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;
import com.raltatia.sdk.current.common.configurations.Config;
import com.raltatia.sdk.current.common.measurements.templates.Saveable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link SingleMeasurement} that checks if the device has a recent location
 */
public class HasRecentLocationMeasurement extends AbstractFinishListenable implements
        SingleMeasurement, LocationDataStoreListener {
    /**
     * Guards against re-entry. It is reset in finally, so the measurement can run again later.
     */
    public AtomicBoolean performed = new AtomicBoolean(false);
    public transient CountDownLatch countDownLatch;
    public transient Config config;
    public HasRecentLocationMeasurementResult result;

    public HasRecentLocationMeasurement() {
        super();
        config = ConfigManager.getInstance().getConfig();
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CHECK_HAS_RECENT_LOCATION;
    }

    @Override
    public int getTimeRequired() {
        return 3000;
    }

    /**
     * Waits up to three seconds for a fresh location from the location data store
     *
     * @param instruction the {@link MeasurementInstruction} defining this measurement
     */
    @Override
    public synchronized void perform(MeasurementInstruction instruction) {
        String message = "perform() called with: instruction = [" + instruction + "] From thread: "
                + Thread.currentThread().getId() + " Ref: [" + this + "]";

        if (performed.get()) {
            return;
        }
        performed.set(true);
        // A new latch on each run, so a countDown from an earlier run cannot end this wait.
        countDownLatch = new CountDownLatch(1);

        LocationDataStoreFactory locationFactory = new LocationDataStoreFactory();
        final LocationDataStore dataStore = locationFactory.getLocationDataStore();

        // This may notify at once on the calling thread if the cached location is fresh, so the
        // latch must exist before this call.
        dataStore.addListener2(this);

        try {
            // Waits at most 3 seconds, matching getTimeRequired. A timeout or interrupt ends the
            // wait the same way as success.
            countDownLatch.await(3L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        } finally {
            // Always unregisters, so the store can start its delayed teardown.
            dataStore.removeListener2(this);
            performed.set(false);
        }
    }

    /**
     * Call this to get the result of a {@link SingleMeasurement}.
     * <b>This method can be called in any state of the measurement <i>( Done, doing, did not start yet )</i></b>
     * An empty result is created if there is none yet.
     *
     * @return a {@link Saveable}
     */
    @Override
    public Saveable retrieveResult() {
        // This method returns the result without waiting for perform to finish.
        onResultRequested();
        HasRecentLocationMeasurementResult currentResult;
        synchronized (this) {
            if (result == null) {
                result = new HasRecentLocationMeasurementResult();
            }
            String message = "getMeasurementResult() returned: " + result;
            currentResult = result;
        }
        String message = "retrieveResult() returned: " + currentResult;
        return currentResult;
    }

    /**
     * Called when a new {@link TimeFixedLocation} is found. We evaluate if its acceptable and if so
     * we stop waiting in {@link #perform(MeasurementInstruction)}
     *
     * @param location the last known {@link TimeFixedLocation}
     */
    @Override
    public void onLocationChanged2(TimeFixedLocation location) {
        String message = "onLocationChanged() called with: location = [" + location +
                "] From thread: " + Thread.currentThread().getId() + " Ref: [" + this + "]";
        if (LocationUtils.isAlreadyFresh(location, config.getLocationMaxAge(), config
                .getLocationMaxAccuracy())) {
            // Stale or coarse locations do not release the wait.
            countDownLatch.countDown();
        }
    }
}
