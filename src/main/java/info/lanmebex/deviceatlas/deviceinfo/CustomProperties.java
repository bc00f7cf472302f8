package info.lanmebex.deviceatlas.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A property group supplied by the app; it is added under its own name after the built-in groups.
 */
public interface CustomProperties {
    String getPropertyName();

    JSONObject getProperties() throws JSONException;
}
