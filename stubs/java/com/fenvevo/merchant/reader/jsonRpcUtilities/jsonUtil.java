// Stand-in for the card-reader SDK piece jsonUtil (JSON helpers of the JSON-RPC client that never throw; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public final class jsonUtil {
    private jsonUtil() {
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void setString(JSONObject o, String key, String value) {
        put(o, key, value);
    }

    public static void setObject(JSONObject o, String key, JSONObject value) {
        put(o, key, value);
    }

    public static void setInt(JSONObject o, String key, int value) {
        put(o, key, value);
    }

    public static void setBool(JSONObject o, String key, boolean value) {
        put(o, key, value);
    }

    public static String getString(JSONObject o, String key) {
        return o.optString(key, null);
    }

    public static Boolean getBool(JSONObject o, String key, Boolean dflt) {
        Object value = o.opt(key);
        return value == null ? dflt : (Boolean) value;
    }
}
