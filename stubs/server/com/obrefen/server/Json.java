// Stands in for the shop's backend (not part of the app): small JSON helpers of the replacement
// backend.
package com.obrefen.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

final class Json {

    private Json() {
    }

    /** An object from alternating keys and values, in that order. */
    static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    static JSONObject status(String status) throws JSONException {
        return obj("status", status);
    }

    /** A copy of the row holding only the given keys (an absent key becomes ""). */
    static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, row.has(k) ? row.get(k) : "");
        }
        return o;
    }

    static JSONArray array(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject row : rows) a.put(row);
        return a;
    }
}
