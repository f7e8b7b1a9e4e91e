package com.velvivo.sdk;

/**
 * Receives the starting match; VelvivoUnity sends its JSON to Unity.
 */
public interface VelvivoMatchStartListener {
  public void VelvivoMatchStartCallback(VelvivoMatch match);
}
