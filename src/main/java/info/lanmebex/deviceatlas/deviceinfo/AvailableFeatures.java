package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.content.pm.FeatureInfo;

import org.json.JSONException;
import org.json.JSONObject;

class AvailableFeatures {
    private static final String GL_ES_VERSION = "glEsVersion";

    /**
     * Every system feature the package manager lists, mapped to true; the unnamed entry gives
     * the OpenGL ES version.
     */
    public static JSONObject getProperties (Context context)
    throws JSONException {
        JSONObject props = new JSONObject();
        FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        if (features != null) {
            for (FeatureInfo feature : features) {
                if (feature.name != null) {
                    props.put(feature.name, true);
                } else {
                    props.put(GL_ES_VERSION, feature.getGlEsVersion());
                }
            }
        }
        return props;
    }
}
