package com.velvivo.sdk;

/**
 * Receives a string from the SDK; VelvivoUnity forwards it as DoStuffCallback.
 */
public interface VelvivoDoStuffListener {
  public void VelvivoDoStuffCallback(String stuff);
}
