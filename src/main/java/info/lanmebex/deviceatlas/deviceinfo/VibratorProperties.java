package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.os.Vibrator;

import org.json.JSONException;
import org.json.JSONObject;

class VibratorProperties {
    private static final String
            HAS_VIBRATOR = "hasVibrator",
            HAS_AMPLITUDE_CONTROL = "hasAmplitudeControl";

    public static JSONObject getProperties (Context context)
    throws JSONException {
        JSONObject props = new JSONObject();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        boolean hasVibrator = vibrator != null && vibrator.hasVibrator();
        props.put(HAS_VIBRATOR, hasVibrator);
        props.put(HAS_AMPLITUDE_CONTROL, hasVibrator && vibrator.hasAmplitudeControl());
        return props;
    }
}
