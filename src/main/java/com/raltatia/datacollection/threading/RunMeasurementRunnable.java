/*
 * Starts one measurement from its instruction and attaches a finish listener before it begins; the
 * measurement must implement FinishListenable or the cast fails.
 */
package com.raltatia.datacollection.threading;

import com.raltatia.datacollection.measurements.FinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.templates.Measurement;

/**
 * Runnable to kick off the next measurement instruction
 */

public class RunMeasurementRunnable implements Runnable {
    public final MeasurementInstruction instruction;

    public RunMeasurementRunnable(MeasurementInstruction instruction) {
        this.instruction = instruction;
    }

    @Override
    public void run() {
        final Measurement measurement = instruction.measurement;
        ((FinishListenable) measurement).addOnFinishListener(new RunMeasurementRunnable$1(this, measurement));
        // perform runs only after the listener is attached, so the listener is in place however
        // soon the measurement finishes.
        measurement.perform(instruction);
    }
}
