/*
 * Collects string, number and boolean attributes by key and renders them as a JSON object string.
 * The typed put overloads ask the validator whether the key or the value is null and store the
 * pair only when neither is. putAttribute stores directly, without that check.
 */
package com.solmetro.sdk.locationdata.generic;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;

import org.json.JSONObject;

class GenericAttributes {

    /**
     * ConcurrentHashMap allows concurrent puts and reads, and throws NullPointerException on a
     * null key or value.
     */
    final Map<String, Object> attributes = new ConcurrentHashMap<>();
    final GenericValidator validator;

    public GenericAttributes(GenericValidator validator){
        this.validator = validator;
    }

    /**
     * Both checks must pass; a later put with the same key replaces the earlier value of any type.
     */
    void put(String key, String value) {
        if (!validator.isNull(key, "key") &&
                !validator.isNull(value, "value")
        ) {
            putAttribute(key, value);
        }
    }

    void put(String key, Number value) {
        if (!validator.isNull(key, "key") &&
                !validator.isNull(value, "value")) {
            putAttribute(key, value);
        }
    }

    void put(String key, Boolean value) {
        if (!validator.isNull(key, "key") &&
                !validator.isNull(value, "value")) {
            putAttribute(key, value);
        }
    }

    /**
     * Bypasses the validator, so a null key or value throws NullPointerException from the map.
     */
    void putAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    @Override
    public String toString() {
        // Renders a snapshot of the current pairs; key order follows the map's iteration, not
        // insertion.
        return new JSONObject(attributes).toString();
    }
}
