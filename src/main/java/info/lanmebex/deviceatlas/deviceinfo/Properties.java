package info.lanmebex.deviceatlas.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A property group delivered asynchronously (GPU, web).
 */
abstract class Properties {
    abstract JSONObject getProperties() throws JSONException;
}
