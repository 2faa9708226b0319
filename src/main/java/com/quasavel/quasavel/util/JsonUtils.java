package com.quasavel.quasavel.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /** True for the text of a JSON object or array, false for anything else; never throws. */
    public static boolean isJSONValid(String texto) {
        try {
            new JSONObject(texto);
            return true;
        } catch (JSONException | NullPointerException e) {
            try {
                new JSONArray(texto);
                return true;
            } catch (JSONException | NullPointerException e2) {
                return false;
            }
        }
    }
}
