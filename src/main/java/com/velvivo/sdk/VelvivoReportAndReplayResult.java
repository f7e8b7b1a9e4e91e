package com.velvivo.sdk;

import org.json.JSONObject;

/**
 * The server's answer to a match report that asked for a replay.
 */
public class VelvivoReportAndReplayResult {
  private static String JSON_REPLAY_SETTINGS = "replaySettings";

  private JSONObject jsonObject;
  private VelvivoReplaySettings replaySettings;

  /**
   * Initializes a VelvivoReportAndReplayResult with the server's reportAndReplay object.
   */
  public VelvivoReportAndReplayResult(JSONObject jsonObject) {
    this.jsonObject = jsonObject;
    this.replaySettings = new VelvivoReplaySettings(ParserUtils.getJSONString(jsonObject, JSON_REPLAY_SETTINGS));
  }

  /**
   * Returns the settings for the next replay.
   *
   * @return The settings for the next replay.
   */
  public VelvivoReplaySettings getReplaySettings() {
    return replaySettings;
  }

  /**
   * Returns the result as JSON, as Unity gets it.
   *
   * @return The JSON string representation of the result.
   */
  public String toJSONString() {
    return jsonObject.toString();
  }
}
