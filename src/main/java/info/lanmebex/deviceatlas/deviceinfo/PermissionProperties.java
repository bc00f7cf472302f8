/*
 * Reports, for each permission this app's manifest requests, whether it is currently granted, as a
 * JSON object mapping permission name to boolean, such as {"android.permission.CAMERA": false}. If
 * the package lookup fails, or the app requests no permissions, the result is an empty object.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

class PermissionProperties {
    private static final String TAG = PermissionProperties.class.getName();

    public static JSONObject getProperties (Context context)
    throws JSONException {
        final PackageManager packageManager = context.getPackageManager();
        JSONObject props = new JSONObject();

        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none, so an empty array
            // stands in for it and keeps the loop simple.
            String[] permissions = packageInfo.requestedPermissions != null ? packageInfo.requestedPermissions : new String[0];
            for (String permission : permissions) {
                // Checked at runtime through ContextCompat, so a dangerous permission that was
                // declared but not granted reports false.
                props.put(permission, ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found, but if it is not, the error is logged
            // and the possibly empty object is returned.
            Log.d(TAG, e.toString());
        }

        return props;
    }

}
