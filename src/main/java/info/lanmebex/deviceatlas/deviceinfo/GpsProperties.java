package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GpsProperties {
    private static final String
            HAS_GPS = "hasGps",
            GPS_ENABLED = "gpsEnabled",
            PROVIDERS = "providers";

    public static JSONObject getProperties (Context context)
    throws JSONException {
        JSONObject props = new JSONObject();
        props.put(HAS_GPS, context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS));
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            props.put(PROVIDERS, new JSONArray(locationManager.getAllProviders()));
            props.put(GPS_ENABLED, locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        }
        return props;
    }
}
