package com.velvivo.sdk;

/**
 * Receives a custom query string; VelvivoUnity forwards it as CustomQueryCallback.
 */
public interface VelvivoCustomQueryListener {
  public void VelvivoCustomQueryCallback(String query);
}
