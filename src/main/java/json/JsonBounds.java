package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** Comparison of JSON trees, used to send a view hierarchy only when it changed. */
public final class JsonBounds {
    private JsonBounds() {
    }

    /**
     * Whether two JSON objects hold the same tree: the same keys, and equal values under each
     * (objects and arrays compared in depth, arrays in order, numbers by value so 1 equals 1.0).
     * Two nulls are equal; null and an object are not.
     */
    public static boolean isEqualJson(JSONObject a, JSONObject b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        Iterator<String> keys = a.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!b.has(key) || !equalValues(a.opt(key), b.opt(key))) {
                return false;
            }
        }
        return true;
    }

    private static boolean equalValues(Object x, Object y) {
        if (x instanceof JSONObject && y instanceof JSONObject) {
            return isEqualJson((JSONObject) x, (JSONObject) y);
        }
        if (x instanceof JSONArray && y instanceof JSONArray) {
            JSONArray ax = (JSONArray) x;
            JSONArray ay = (JSONArray) y;
            if (ax.length() != ay.length()) {
                return false;
            }
            for (int i = 0; i < ax.length(); i++) {
                if (!equalValues(ax.opt(i), ay.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        if (x instanceof Number && y instanceof Number) {
            return ((Number) x).doubleValue() == ((Number) y).doubleValue();
        }
        return x == null ? y == null : x.equals(y);
    }
}
