package com.velvivo.sdk;

/**
 * Receives the report-and-replay outcome; VelvivoUnity sends its JSON to Unity.
 */
public interface VelvivoReportAndReplayListener {
  public void VelvivoReportAndReplayResultCallback(VelvivoReportAndReplayResult replayResult);
}
