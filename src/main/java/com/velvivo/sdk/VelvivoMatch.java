package com.velvivo.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A match that the Velvivo WebApp has started.
 */
public class VelvivoMatch {
  private static String TAG = "VelvivoMatch";
  private static String JSON_MATCH_ID = "matchId";

  private String jsonString;
  private long matchId;

  /**
   * Initializes a VelvivoMatch with a JSON string representation. Malformed JSON is logged and
   * leaves the match id 0.
   *
   * @param jsonString The match as the WebApp sends it.
   */
  public VelvivoMatch(String jsonString) {
    this.jsonString = jsonString;
    try {
      this.matchId = ParserUtils.getJSONLong(new JSONObject(jsonString), JSON_MATCH_ID);
    } catch (JSONException e) {
      Log.e(TAG, "malformed match: " + jsonString);
    }
  }

  /**
   * Returns the id to report the match's result with.
   *
   * @return The id of the match.
   */
  public long getMatchId() {
    return matchId;
  }

  /**
   * Returns the match as JSON, as Unity gets it.
   *
   * @return The JSON string representation of the match.
   */
  public String toJSONString() {
    return jsonString;
  }
}
