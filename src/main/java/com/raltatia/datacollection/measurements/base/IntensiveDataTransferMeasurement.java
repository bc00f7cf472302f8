package com.raltatia.datacollection.measurements.base;

import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;
import com.raltatia.sdk.current.common.measurements.templates.Saveable;

/**
 * A {@link SingleMeasurement} that checks for intensive data transfer
 */

public class IntensiveDataTransferMeasurement extends AbstractFinishListenable implements SingleMeasurement {

    public IntensiveDataTransferMeasurementResult result;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CHECK_INTENSIVE_DATA_TRANSFER;
    }

    @Override
    public int getTimeRequired() {
        // Zero because perform does no waiting or I/O.
        return 0;
    }

    /**
     * Only makes sure a result exists; there is nothing to measure here.
     *
     * @param instruction the {@link MeasurementInstruction} defining this measurement
     */
    @Override
    public void perform(MeasurementInstruction instruction) {
        // Creating the result under the same lock as getMeasurementResult leaves at most one
        // result instance.
        synchronized (this) {
            String message = "perform() called with: instruction = [" + instruction + "]";
            result = getMeasurementResult();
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
        onResultRequested();
        // This may create the result before perform has run, and perform then reuses it.
        return getMeasurementResult();
    }

    /**
     * Lazy and synchronized, so concurrent perform and retrieveResult calls see the same object.
     */
    private synchronized IntensiveDataTransferMeasurementResult getMeasurementResult() {
        if (result == null) {
            result = new IntensiveDataTransferMeasurementResult();
        }
        return result;
    }

}
