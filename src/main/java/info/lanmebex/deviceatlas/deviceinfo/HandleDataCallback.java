package info.lanmebex.deviceatlas.deviceinfo;

import org.json.JSONObject;

/**
 * Receives the collected data on the UI thread once collection has finished.
 */
public interface HandleDataCallback {
    void handleData(JSONObject data);
}
