/*
 * Gathers cell information for the default TelephonyManager and separately for each manager in the
 * multi-SIM list. For each manager, fillResult serialises every supported cell type into a JSON
 * array string. It also copies identity and signal values from registered LTE, CDMA, GSM and WCDMA
 * cells into typed result fields, skipping LTE, GSM and WCDMA cells that belong to another
 * subscription. perform stores the default manager's result in an instance field and the
 * per-manager results in a static map shared by all instances. retrieveResult and retrieveResults
 * notify finish listeners and return those.
 */
package com.raltatia.datacollection.measurements.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.MultiSimMeasurement;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;
import com.raltatia.datacollection.permissions.PermissionsManager;
import com.raltatia.datacollection.utils.TelephonyUtilsFactoryImpl;
import com.raltatia.sdk.current.common.DeviceApi;
import com.raltatia.sdk.current.common.measurements.CellInfoAdapter;
import com.raltatia.sdk.current.common.measurements.CellInfoCdmaJson;
import com.raltatia.sdk.current.common.measurements.CellInfoGsmJson;
import com.raltatia.sdk.current.common.measurements.CellInfoJson;
import com.raltatia.sdk.current.common.measurements.CellInfoLteJson;
import com.raltatia.sdk.current.common.measurements.CellInfoNrJson;
import com.raltatia.sdk.current.common.measurements.CellInfoTdscdmaJson;
import com.raltatia.sdk.current.common.measurements.CellInfoWcdmaJson;
import com.raltatia.sdk.current.common.measurements.templates.Saveable;
import com.raltatia.sdk.current.common.telephony.ConnectionInfo;
import com.raltatia.sdk.current.common.utils.DirectExecutor;
import com.raltatia.sdk.current.common.utils.SdkSubscriptionInfo;
import com.raltatia.sdk.current.common.utils.TelephonyUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Measurement collecting information about cells - cellular signal,
 * connected cells id, neighboring cell's id, network, etc.
 *
 */
public class CellInfoMeasurement extends AbstractFinishListenable implements SingleMeasurement, MultiSimMeasurement {

    /**
     * Default manager set by perform; retrieveResult uses it as the map key when falling back to
     * the multi-SIM results.
     */
    public transient TelephonyManager telephonyManager;
    /**
     * Result for the default manager, replaced with a fresh object on each perform.
     */
    public transient CellInfoMeasurementResult result;

    // For multi SIM mode
    public static final Map<TelephonyManager, Saveable> resultsByManager =
            new HashMap<TelephonyManager, Saveable>();

    /**
     * An empty cellInfoList leaves the result untouched, so cellInfoJson stays unset and
     * cellInfoAvailable is not set to true. Typed fields are filled only from registered cells,
     * and the JSON array comes from the adapter's list rather than the raw one.
     */
    @SuppressLint("MissingPermission")
    public final void fillResult(final List<CellInfo> cellInfoList,
                                 final CellInfoMeasurementResult result) {

        if (!cellInfoList.isEmpty()) {
            CellInfoAdapter cellInfoAdapter = new CellInfoAdapter(cellInfoList, DeviceApi.getInstance());
            List<CellInfo> adaptedCellInfos = cellInfoAdapter.cellInfoList;
            if (adaptedCellInfos != null && !adaptedCellInfos.isEmpty()) {
                JSONArray cellInfoArray = new JSONArray();
                // Types are checked in a fixed order with API guards: WCDMA needs 18, and NR and
                // TD-SCDMA need 29. Any other type, or a type below its guard, produces null and
                // is left out of the array.
                for (CellInfo cellInfo : adaptedCellInfos) {
                    CellInfoJson infoJson;
                    if (Build.VERSION.SDK_INT >= 18 && cellInfo instanceof CellInfoWcdma) {
                        infoJson = new CellInfoWcdmaJson((CellInfoWcdma) cellInfo, cellInfoAdapter.deviceApi);
                    } else if (Build.VERSION.SDK_INT >= 29 && cellInfo instanceof CellInfoNr) {
                        infoJson = new CellInfoNrJson((CellInfoNr) cellInfo, cellInfoAdapter.deviceApi);
                    } else if (Build.VERSION.SDK_INT >= 29 && cellInfo instanceof CellInfoTdscdma) {
                        infoJson = new CellInfoTdscdmaJson((CellInfoTdscdma) cellInfo, cellInfoAdapter.deviceApi);
                    } else if (cellInfo instanceof CellInfoCdma) {
                        infoJson = new CellInfoCdmaJson((CellInfoCdma) cellInfo, cellInfoAdapter.deviceApi);
                    } else if (cellInfo instanceof CellInfoGsm) {
                        infoJson = new CellInfoGsmJson((CellInfoGsm) cellInfo, cellInfoAdapter.deviceApi);
                    } else if (cellInfo instanceof CellInfoLte) {
                        infoJson = new CellInfoLteJson((CellInfoLte) cellInfo, cellInfoAdapter.deviceApi);
                    } else {
                        infoJson = null;
                    }
                    if (infoJson != null) {
                        cellInfoArray.put(infoJson.json);
                    }
                }
                // The array replaces the adapter's own, so the line below serialises the newly
                // built entries whenever the adapted list was non-empty.
                cellInfoAdapter.cellInfoArray = cellInfoArray;
            }
            result.cellInfoJson = cellInfoAdapter.cellInfoArray.toString();

            // Both stay -1 below API 24 or when no subscription info is found, and
            // isForOtherSubscription receives those values as they are.
            int simSlot = -1;
            int subscriptionId = -1;

            if (Build.VERSION.SDK_INT >= 24) {
                SdkSubscriptionInfo sdkSubscriptionInfo =
                        TelephonyUtilsFactoryImpl.InstanceHolder.INSTANCE.getSubscriptionInfo(
                                RaltaTiaNdcSdk.context, result.telephonyManager);

                if (sdkSubscriptionInfo != null) {
                    subscriptionId = sdkSubscriptionInfo.subscriptionId;
                    simSlot = sdkSubscriptionInfo.simSlot;
                }
            }

            // This loop walks the raw list, not the adapted one. Any entry at all, registered or
            // not, sets cellInfoAvailable.
            for (CellInfo cellInfo : cellInfoList) {
                result.cellInfoAvailable = true;
                if (cellInfo instanceof CellInfoLte && cellInfo.isRegistered()) {
                    CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                    CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();

                    if (!result.isForOtherSubscription(subscriptionId, simSlot, cellIdentityLte.getMcc(),
                            cellIdentityLte.getMnc())) {

                        // Below API 24, only the first matching registered LTE cell is kept. From
                        // API 24, each later match overwrites the previous one. For example, with
                        // registered cells A then B, API 23 keeps A and API 28 ends with B. The
                        // GSM and WCDMA branches follow the same rule.
                        if(!result.hasLteCell || Build.VERSION.SDK_INT >= 24) {
                            result.hasLteCell = true;
                            result.lteCi = cellIdentityLte.getCi();
                            result.ltePci = cellIdentityLte.getPci();
                            result.lteTac = cellIdentityLte.getTac();
                            result.lteMnc = cellIdentityLte.getMnc();
                            result.lteMcc = cellIdentityLte.getMcc();

                            // EARFCN is read only from API 24; below that, lteEarfcn is left as it
                            // was.
                            if (Build.VERSION.SDK_INT >= 24) {
                                result.lteEarfcn = cellIdentityLte.getEarfcn();
                            }

                            CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
                            result.lteAsu = cellSignalStrengthLte.getAsuLevel();
                            result.lteDbm = cellSignalStrengthLte.getDbm();
                            result.lteLevel = cellSignalStrengthLte.getLevel();
                            result.lteTimingAdvance = cellSignalStrengthLte.getTimingAdvance();

                            // RSRQ and RSSNR need API 26, and the connection status below needs
                            // API 28.
                            if (Build.VERSION.SDK_INT >= 26) {
                                result.lteRsrq = cellSignalStrengthLte.getRsrq();
                                result.lteRssnr = cellSignalStrengthLte.getRssnr();
                            }

                            if (Build.VERSION.SDK_INT >= 28) {
                                result.lteConnectionStatus = cellInfo.getCellConnectionStatus();
                            }
                        }
                    }
                } else if (cellInfo instanceof CellInfoCdma && cellInfo.isRegistered()) {
                    // CDMA cells skip the subscription check, which here takes MCC and MNC; the
                    // only condition is the first-match or API-24 overwrite rule.
                    if (!result.hasCdmaCell || Build.VERSION.SDK_INT >= 24) {
                        result.hasCdmaCell = true;

                        CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                        CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
                        result.cdmaBaseStationId = cellIdentityCdma.getBasestationId();
                        result.cdmaSystemId = cellIdentityCdma.getSystemId();
                        result.cdmaNetworkId = cellIdentityCdma.getNetworkId();
                        result.cdmaLatitude = cellIdentityCdma.getLatitude();
                        result.cdmaLongitude = cellIdentityCdma.getLongitude();
                        CellSignalStrengthCdma cellSignalStrengthCdma =
                                cellInfoCdma.getCellSignalStrength();
                        result.cdmaAsu = cellSignalStrengthCdma.getAsuLevel();
                        result.cdmaDbm = cellSignalStrengthCdma.getCdmaDbm();
                        result.cdmaEcio = cellSignalStrengthCdma.getCdmaEcio();
                        result.cdmaLevel = cellSignalStrengthCdma.getCdmaLevel();
                        result.evdoDbm = cellSignalStrengthCdma.getEvdoDbm();
                        result.evdoEcio = cellSignalStrengthCdma.getEvdoEcio();
                        result.evdoLevel = cellSignalStrengthCdma.getEvdoLevel();
                        result.evdoSnr = cellSignalStrengthCdma.getEvdoSnr();
                    }
                } else if (cellInfo instanceof CellInfoGsm && cellInfo.isRegistered()) {
                    CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                    CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();

                    if (!result.isForOtherSubscription(subscriptionId, simSlot, cellIdentityGsm.getMcc(),
                            cellIdentityGsm.getMnc())) {

                        if(!result.hasGsmCell || Build.VERSION.SDK_INT >= 24) {
                            result.hasGsmCell = true;
                            result.gsmCid = cellIdentityGsm.getCid();
                            result.gsmLac = cellIdentityGsm.getLac();
                            result.gsmMcc = cellIdentityGsm.getMcc();
                            result.gsmMnc = cellIdentityGsm.getMnc();

                            // ARFCN and BSIC are read only from API 24.
                            if (Build.VERSION.SDK_INT >= 24) {
                                result.gsmArfcn = cellIdentityGsm.getArfcn();
                                result.gsmBsic = cellIdentityGsm.getBsic();
                            }

                            CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                            result.gsmAsu = cellSignalStrengthGsm.getAsuLevel();
                            result.gsmDbm = cellSignalStrengthGsm.getDbm();
                            result.gsmLevel = cellSignalStrengthGsm.getLevel();
                        }
                    }
                } else if (Build.VERSION.SDK_INT > 17 &&
                        (cellInfo instanceof CellInfoWcdma && cellInfo.isRegistered())) {

                    CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                    CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();

                    if (!result.isForOtherSubscription(subscriptionId, simSlot, cellIdentityWcdma.getMcc(),
                            cellIdentityWcdma.getMnc())) {

                        if(!result.hasWcdmaCell || Build.VERSION.SDK_INT >= 24) {
                            result.hasWcdmaCell = true;
                            result.wcdmaCid = cellIdentityWcdma.getCid();
                            result.wcdmaLac = cellIdentityWcdma.getLac();
                            result.wcdmaMcc = cellIdentityWcdma.getMcc();
                            result.wcdmaMnc = cellIdentityWcdma.getMnc();
                            result.wcdmaPsc = cellIdentityWcdma.getPsc();

                            // UARFCN is read only from API 24.
                            if (Build.VERSION.SDK_INT >= 24) {
                                result.wcdmaUarfcn = cellIdentityWcdma.getUarfcn();
                            }

                            CellSignalStrengthWcdma cellSignalStrengthWcdma =
                                    cellInfoWcdma.getCellSignalStrength();

                            result.wcdmaAsu = cellSignalStrengthWcdma.getAsuLevel();
                            result.wcdmaDbm = cellSignalStrengthWcdma.getDbm();
                            result.wcdmaLevel = cellSignalStrengthWcdma.getLevel();
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void perform(MeasurementInstruction measurementInstruction) {
        // Clear previous results
        resultsByManager.clear();

        // Every step below uses the SDK-wide context, so it must be set before perform runs.
        Context context = RaltaTiaNdcSdk.context;

        // Fill main result
        CellsInfoRepository cellsInfoRepository =
                new CellsInfoRepository(
                        context,
                        DeviceApi.getInstance(),
                        PermissionsManager.SingletonHolder.INSTANCE,
                        Executors.newSingleThreadExecutor(),
                        new DirectExecutor(),
                        ConfigManager.getInstance().configuration
                );
        // Manager used for the main result; it is saved in the field so retrieveResult can look it
        // up in the map later.
        TelephonyUtils telephonyUtils = TelephonyUtilsFactoryImpl.InstanceHolder.INSTANCE;
        telephonyManager =
                telephonyUtils.getTelephonyManager(context);

        final ConnectionInfo connectionInfo =
                new ConnectionInfo(context, PermissionsManager.SingletonHolder.INSTANCE,
                        DeviceApi.getInstance());

        // A single ConnectionInfo is shared by the main result and every per-SIM result from this
        // run.
        result = new CellInfoMeasurementResult(telephonyManager, connectionInfo);
        fillResult(cellsInfoRepository.getCellInfo(telephonyManager), result);


        // Fill results for other sims
        List<TelephonyManager> telephonyManagers =
                Collections.synchronizedList(telephonyUtils.getTelephonyManagers(context));

        // Iterate while holding the list's lock
        synchronized (telephonyManagers) {
            // Each manager gets a fresh result, so values from one SIM never merge into another.
            // The default manager gets a map entry only if the list returned here contains it.
            for (TelephonyManager telMan : telephonyManagers) {
                CellInfoMeasurementResult result =
                        new CellInfoMeasurementResult(telMan, connectionInfo);
                fillResult(cellsInfoRepository.getCellInfo(telMan), result);

                // The map is static, so results written here replace those from any earlier
                // perform on any instance, which was cleared at the start.
                resultsByManager.put(telMan, result);
            }
        }
    }

    /**
     * After perform, result is never null, so the fallback applies only when this instance has not
     * run perform but the shared map holds entries from another instance. The get can still return
     * null if telephonyManager is null or not a key.
     */
    @Override
    public Saveable retrieveResult() {
        if (result == null && !resultsByManager.isEmpty()) {
            // Take the main sim's result from the multi SIM results
            result =
                    (CellInfoMeasurementResult) resultsByManager.get(telephonyManager);
        }

        notifyFinishListeners();
        return result;
    }

    /**
     * Returns the shared static map itself, not a copy, so the next perform clears and refills
     * what callers hold.
     */
    @Override
    public Map<TelephonyManager, Saveable> retrieveResults() {
        notifyFinishListeners();
        return resultsByManager;
    }

    @Override
    public int getTimeRequired() {
        // Reports zero time required, since all cell data is gathered synchronously inside
        // perform.
        return 0;
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        // This measurement is registered under the CURRENT_CELL_LOC class.
        return MeasurementManager.MeasurementClass.CURRENT_CELL_LOC;
    }
}
