package info.lanmebex.deviceatlas.deviceinfo;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

class CustomerProperties {
    private static final String
            LANGUAGE = "language",
            COUNTRY = "country",
            LOCALE = "locale",
            TIME_ZONE = "timeZone",
            UTC_OFFSET_MINUTES = "utcOffsetMinutes";

    /**
     * The user's regional settings: locale and time zone.
     */
    public static JSONObject getProperties ()
    throws JSONException {
        Locale locale = Locale.getDefault();
        TimeZone timeZone = TimeZone.getDefault();
        JSONObject props = new JSONObject();
        props.put(LANGUAGE, locale.getLanguage());
        props.put(COUNTRY, locale.getCountry());
        props.put(LOCALE, locale.toLanguageTag());
        props.put(TIME_ZONE, timeZone.getID());
        props.put(UTC_OFFSET_MINUTES, timeZone.getOffset(System.currentTimeMillis()) / 60000);
        return props;
    }
}
