package info.lanmebex.deviceatlas.deviceinfo;

import java.lang.reflect.Array;
import java.util.Locale;

class StrUtil {

    /**
     * Turns a constant-style name into camel case: "SUPPORTED_ABIS" gives "supportedAbis".
     */
    static String toCamelCase(String name, Locale locale) {
        StringBuilder result = new StringBuilder();
        for (String part : name.split("_")) {
            if (part.isEmpty()) {
                continue;
            }
            String lower = part.toLowerCase(locale);
            if (result.length() == 0) {
                result.append(lower);
            } else {
                result.append(lower.substring(0, 1).toUpperCase(locale)).append(lower.substring(1));
            }
        }
        return result.toString();
    }

    /**
     * String form of a field value; arrays list their elements, e.g. "[arm64-v8a, armeabi-v7a]".
     */
    static String asString(Object value) {
        if (value != null && value.getClass().isArray()) {
            StringBuilder result = new StringBuilder("[");
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                if (i > 0) {
                    result.append(", ");
                }
                result.append(asString(Array.get(value, i)));
            }
            return result.append("]").toString();
        }
        return String.valueOf(value);
    }
}
