package com.velvivo.sdk;

/**
 * Reports whether Velvivo is enabled; VelvivoUnity sends "true" or "false".
 */
public interface VelvivoEnabledListener {
  public void VelvivoEnabledCallback(boolean enabled);
}
