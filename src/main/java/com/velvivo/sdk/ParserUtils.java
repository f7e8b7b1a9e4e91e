package com.velvivo.sdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
class ParserUtils {
  private static final String TAG = "ParserUtils";

  /**
   * Gives the top-level keys of a JSON object with their values as strings, so a nested object
   * comes back as its JSON text. Null for null or malformed text.
   */
  static Map<String, String> jsonStringToMap(String jsonString) {
    if (jsonString == null) {
      return null;
    }
    try {
      JSONObject jsonObject = new JSONObject(jsonString);
      Map<String, String> map = new HashMap<>();
      Iterator<String> keys = jsonObject.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        map.put(key, getJSONString(jsonObject, key));
      }
      return map;
    }
    catch (JSONException e) {
      Log.e(TAG, "malformed JSON: " + jsonString);
      return null;
    }
  }

  /**
   * The key's value as a string, or null when the key is missing or null.
   */
  static String getJSONString(JSONObject jsonObject, String key) {
    return jsonObject.isNull(key) ? null : jsonObject.optString(key);
  }

  /**
   * The key's value as a long, or 0 when the key is missing or not a number.
   */
  static long getJSONLong(JSONObject jsonObject, String key) {
    return jsonObject.optLong(key, 0);
  }
}
