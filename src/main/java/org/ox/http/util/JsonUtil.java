package org.ox.http.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * A JSONObject from JSON text, a JSONObject or a Map; null for anything else, including text
     * that is not a JSON object.
     */
    public static JSONObject toJsonObject(Object value) {
        if (value instanceof JSONObject) {
            // Returns the same object, not a copy, so changes to the result reach the caller's
            // object.
            return (JSONObject) value;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value);
        }
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The top-level fields of JSON text as a new map; null when the text is not a JSON object.
     */
    public static Map<String, Object> toMap(String text) {
        JSONObject json = toJsonObject(text);
        return json == null ? null : toMap(json);
    }

    /**
     * Copies only the top level. Nested objects and arrays stay JSONObject and JSONArray values,
     * and JSON nulls stay JSONObject.NULL.
     */
    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }
}
