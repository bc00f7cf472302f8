/*
 * Checks the call state of every TelephonyManager the telephony utilities return and records
 * whether any of them is in a call. The flag goes into a result that is created on first use and
 * reused on later runs. retrieveResult notifies finish listeners and then hands back that result,
 * creating an empty one if perform never ran.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;
import com.raltatia.datacollection.utils.TelephonyUtilsFactoryImpl;
import com.raltatia.sdk.current.common.measurements.templates.Saveable;
import com.raltatia.sdk.current.common.utils.TelephonyUtils;

import java.util.List;

/**
 * Measurement collecting data about incoming / outgoing call state
 */
public class CallInOutMeasurement extends AbstractFinishListenable implements SingleMeasurement {

    public CallInOutMeasurementResult result;

    /**
     * Marked transient, so Java serialization skips it. It is fetched from the factory when the
     * object is constructed.
     */
    public transient TelephonyUtils telephonyUtils = TelephonyUtilsFactoryImpl.getInstance();

    @Override
    public void perform(MeasurementInstruction measurementInstruction) {
        synchronized (this) {
            Context context = RaltaTiaNdcSdk.context;

            List<TelephonyManager> telephonyManagerList = telephonyUtils.getTelephonyManagers(context);

            // Stays false only if every manager reports idle. For example, SIM 1 idle and SIM 2
            // ringing gives true, and an empty manager list gives false.
            boolean inCall = false;
            for (TelephonyManager telMan : telephonyManagerList) {
                switch (telMan.getCallState()) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        inCall = inCall || false;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        inCall = inCall || true;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        inCall = inCall || true;
                        break;
                }
            }

            final CallInOutMeasurementResult result;
            // This locks the same monitor the outer block already holds; Java monitors are
            // reentrant, so it does not deadlock.
            synchronized (this) {
                if (this.result == null) {
                    this.result = new CallInOutMeasurementResult();
                }
                result = this.result;
            }
            result.mInCall = inCall;
        }
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CALL_IN_OUT;
    }

    @Override
    public int getTimeRequired() {
        // Reports zero time required, since the call state is read synchronously inside perform.
        return 0;
    }

    @Override
    public Saveable retrieveResult() {
        // Listeners are notified before the result is returned. The result is never null: with no
        // prior perform it has mInCall null, which maps to the EMPTY event.
        notifyFinishListeners();
        synchronized (this) {
            if(result == null){
                result = new CallInOutMeasurementResult();
            }
            return result;
        }
    }
}
