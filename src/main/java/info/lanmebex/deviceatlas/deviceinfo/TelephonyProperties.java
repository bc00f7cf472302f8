package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

class TelephonyProperties {
    private static final String
            HAS_TELEPHONY = "hasTelephony",
            PHONE_TYPE = "phoneType",
            SIM_STATE = "simState",
            NETWORK_OPERATOR_NAME = "networkOperatorName",
            NETWORK_COUNTRY_ISO = "networkCountryIso",
            SIM_COUNTRY_ISO = "simCountryIso",
            PHONE_COUNT = "phoneCount";

    /**
     * What TelephonyManager tells without any permission; only hasTelephony on a device without
     * telephony.
     */
    public static JSONObject getProperties (Context context)
    throws JSONException {
        JSONObject props = new JSONObject();
        boolean hasTelephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        props.put(HAS_TELEPHONY, hasTelephony);

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (hasTelephony && telephonyManager != null) {
            props.put(PHONE_TYPE, telephonyManager.getPhoneType());
            props.put(SIM_STATE, telephonyManager.getSimState());
            props.put(NETWORK_OPERATOR_NAME, telephonyManager.getNetworkOperatorName());
            props.put(NETWORK_COUNTRY_ISO, telephonyManager.getNetworkCountryIso());
            props.put(SIM_COUNTRY_ISO, telephonyManager.getSimCountryIso());
            props.put(PHONE_COUNT, telephonyManager.getPhoneCount());
        }
        return props;
    }
}
