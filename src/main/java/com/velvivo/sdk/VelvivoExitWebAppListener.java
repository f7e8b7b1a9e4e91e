/*
 * A single no-argument callback, which VelvivoUnity forwards to Unity as ExitWebAppCallback.
 */
package com.velvivo.sdk;

public interface VelvivoExitWebAppListener {
  public void VelvivoExitWebAppCallback();
}
