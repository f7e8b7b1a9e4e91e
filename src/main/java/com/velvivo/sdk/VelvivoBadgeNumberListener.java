package com.velvivo.sdk;

/**
 * Receives updated badge counts; VelvivoUnity forwards them as text.
 */
public interface VelvivoBadgeNumberListener {
  public void updateBadgeNumber(long count);
}
