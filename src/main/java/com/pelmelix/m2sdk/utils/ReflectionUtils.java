/*
 * Reads a named field reflectively from an object and returns it as an Integer, or null when it
 * cannot be read.
 */
package com.pelmelix.m2sdk.utils;

import java.lang.reflect.Field;

public abstract class ReflectionUtils {

    public static Integer getIntegerField(String fieldName, Object obj) {
        Class<?> cls  = obj.getClass();
        Field field = null;
        try {
            // Searches only the object's own runtime class, not its superclasses, so an inherited
            // field yields null.
            field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(obj);
            return (Integer) value;
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
            return null;
        }

    }
}
