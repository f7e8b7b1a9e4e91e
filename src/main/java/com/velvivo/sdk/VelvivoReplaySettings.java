package com.velvivo.sdk;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class describes one set of replay settings.
 */
public class VelvivoReplaySettings {

  /**
   * Keys in the replay JSON. "numFreeReplays" fills the field numFreeReplaysLeft, so the key and
   * field names differ.
   */
  private static String JSON_CURRENCY = "currency";
  private static String JSON_FORMATED_STAKE = "formattedStake";
  private static String JSON_FORMATED_CURRENT_STAKE = "formattedCurrentStake";
  private static String JSON_NUM_FREE_REPLAYS = "numFreeReplays";
  private static String JSON_NUM_REPLAYS_LEFT = "numReplaysLeft";
  private static String JSON_NUM_REPLAYS_AFFORDED = "numReplaysAfforded";

  private String currency;
  private String formattedStake;
  private String formattedCurrentStake;
  private long numFreeReplaysLeft;
  private long numReplaysLeft;
  private long numReplaysAfforded;
  /**
   * Holds every top-level key of the same JSON as strings, including the keys that are also parsed
   * into the typed fields below.
   */
  private Map<String, String> replaySettings;

  /**
   * Initializes a VelvivoReplaySettings with a JSON string representation.
   *
   * @param jsonString The JSON string with all information required by the {@link VelvivoReplaySettings},
   *                   to instantiate an object.
   */
  public VelvivoReplaySettings(String jsonString) {
    // A null string leaves every field at its default: the strings and the map stay null and the
    // counts stay 0.
    if (jsonString != null) {
      try {
        // Malformed JSON fails here, before any field is set, so the object is still created with
        // only defaults. The error is printed but not rethrown.
        JSONObject jsonObject = new JSONObject(jsonString);
        // The same string is parsed a second time, into a map, for getReplaySettings.
        this.replaySettings = ParserUtils.jsonStringToMap(jsonString);
        this.currency = ParserUtils.getJSONString(jsonObject, JSON_CURRENCY);
        this.formattedStake = ParserUtils.getJSONString(jsonObject, JSON_FORMATED_STAKE);
        this.formattedCurrentStake = ParserUtils.getJSONString(jsonObject, JSON_FORMATED_CURRENT_STAKE);
        this.numFreeReplaysLeft = ParserUtils.getJSONLong(jsonObject, JSON_NUM_FREE_REPLAYS);
        this.numReplaysLeft = ParserUtils.getJSONLong(jsonObject, JSON_NUM_REPLAYS_LEFT);
        this.numReplaysAfforded = ParserUtils.getJSONLong(jsonObject, JSON_NUM_REPLAYS_AFFORDED);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns the formatted string of the default replay stake, e.g $1.00.
   *
   * @return The formatted string of the default replay stake, e.g $1.00.
   */
  public String getFormattedStake() {
    return formattedStake;
  }

  /**
   * Returns the formatted string of the selected replay stake, e.g $1.00.
   *
   * @return The formatted string of the selected replay stake, e.g $1.00.
   */
  public String getFormattedCurrentStake() {
    return formattedCurrentStake;
  }

  /**
   * Returns the currency of the replay.
   *
   * @return The currency of the replay.
   */
  public String getCurrency() {
    return currency;
  }

  /**
   * Returns the number of replays the current user has left.
   *
   * @return The number of replays the current user has left.
   */
  public long getNumReplaysLeft() {
    return numReplaysLeft;
  }

  /**
   * Returns the number of free replays the current user has left.
   *
   * @return The number of period free replays the current user has left.
   */
  public long getNumFreeReplaysLeft() {
    return numFreeReplaysLeft;
  }

  /**
   * Returns the number of replays the current user can afford with a given stake.
   *
   * @return The number of replays the current user can afford with a given stake.
   */
  public long getNumReplaysAfforded() {
    return numReplaysAfforded;
  }

  /**
   * Returns a boolean value indicating whether or not the current player can replay, given data
   * from {@link #getNumReplaysAfforded()}.
   *
   * @return True if the player can afford the replay that they have chosen.
   */
  public boolean getReplayable() {
    // Only the afforded count is consulted. For example, numReplaysAfforded 0 with
    // numFreeReplaysLeft 2 gives false.
    return numReplaysAfforded > 0;
  }

  /**
   * Returns the currently selected {@link java.util.Map} that rw represents this {@link VelvivoReplaySettings}.
   *
   * @return the currently selected {@link java.util.Map} that rw represents this {@link VelvivoReplaySettings}.
   */
  public Map<String, String> getReplaySettings() {
    // Returns the held map itself, so changes made by the caller show up in this object.
    return replaySettings;
  }

  /**
   * Returns a description {@link String} that contains all members' information.
   *
   * @return a description {@link String} that contains all members' information.
   */
  @Override
  public String toString() {
    // One member per line. A null map prints as "replaySettings=null".
    return "VelvivoReplaySettings: " + "\n"
            + "currency=" + currency + "\n"
            + "formattedStake=" + formattedStake + "\n"
            + "formattedCurrentStake=" + formattedCurrentStake + "\n"
            + "numFreeReplaysLeft=" + numFreeReplaysLeft + "\n"
            + "numReplaysLeft=" + numReplaysLeft + "\n"
            + "numReplaysAfforded=" + numReplaysAfforded + "\n"
            + "replaySettings=" + replaySettings;
  }
}
