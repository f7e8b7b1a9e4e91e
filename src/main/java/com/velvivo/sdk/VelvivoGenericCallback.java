/*
 * A package-private callback with one run method that takes no arguments and returns nothing.
 */
package com.velvivo.sdk;

/**
 * @hide
 */
interface VelvivoGenericCallback {
  void run();
}
