package com.raltatia.sdk.current.common.utils;

import android.content.ContentValues;

public class CommonDbUtils {

    /**
     * Puts the value under its own type; a null value is stored as a null column and any other
     * type as its string form.
     */
    public static void putValue(ContentValues contentValues, String name, Object value) {
        if (value == null) {
            contentValues.putNull(name);
        } else if (value instanceof Integer) {
            contentValues.put(name, (Integer) value);
        } else if (value instanceof Long) {
            contentValues.put(name, (Long) value);
        } else if (value instanceof Float) {
            contentValues.put(name, (Float) value);
        } else if (value instanceof Double) {
            contentValues.put(name, (Double) value);
        } else if (value instanceof Boolean) {
            contentValues.put(name, (Boolean) value);
        } else if (value instanceof Short) {
            contentValues.put(name, (Short) value);
        } else if (value instanceof Byte) {
            contentValues.put(name, (Byte) value);
        } else if (value instanceof byte[]) {
            contentValues.put(name, (byte[]) value);
        } else {
            contentValues.put(name, value.toString());
        }
    }
}
