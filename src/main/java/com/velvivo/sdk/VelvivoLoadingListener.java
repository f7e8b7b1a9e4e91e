package com.velvivo.sdk;

/**
 * Reports loading state; VelvivoUnity sends "true" or "false".
 */
public interface VelvivoLoadingListener {
  public void VelvivoIsLoadingCallback(boolean isLoading);
}
