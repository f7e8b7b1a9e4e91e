package com.velvivo.sdk;

/**
 * Receives two strings; VelvivoUnity sends them joined by a colon.
 */
public interface VelvivoMessengerListener {
  public void VelvivoMessageCallback(String message, String data);
}
