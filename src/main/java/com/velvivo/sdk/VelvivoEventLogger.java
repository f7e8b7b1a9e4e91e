package com.velvivo.sdk;

/**
 * Handles requests from the Velvivo SDK.
 *
 * <p>
 * This is the class to use if an application wants to send specific events to the Velvivo servers,
 * for example when the user enters a match or after loading a player's current balance from the server.
 * The Velvivo SKD will also internally send events such as "App install" when appropriate.
 * </p>
 *
 */

public class VelvivoEventLogger {
  /**
   * An event that triggers when an app is installed, from the Velvivo SDK.
   */
  public static String VELVIVO_EVENT_INSTALL = "install";
  /**
   * An event that triggers when the app first starts the WebApp, from the Velvivo SDK.
   */
  public static String VELVIVO_EVENT_START = "start_webapp";
  /**
   * An event that triggers when the app first starts the WebApp from the native library, from the Velvivo SDK.
   */
  public static String VELVIVO_EVENT_START_NATIVE = "start_native";

  /**
   * Sends an event to the Velvivo servers.
   *
   * <p>
   * This is a convenience method to send Velvivo events to the Velvivo servers.
   * This may for example be at the start of a lobby, at the end of a
   * match, when the player completes an achievement or at any other
   * interesting event.
   * </p>
   * <p>
   * Events on the Velvivo servers will increase the relevant counters in the Velvivo portal.
   * They may also trigger other actions.
   * </p>
   * <p>
   * Example:
   * </p>
   * <pre class="prettyprint">
   * VelvivoEventLogger.sendEvent("fooEvent");
   * </pre>
   *
   * @param event  Name of the event.
   */
  public static void sendEvent(String event) {
    // Events sent through the public API are never flagged as match events.
    Velvivo.sendEvent(event, false);
  }

  /**
   * This is protected, so only code in this package or a subclass can flag an event as a match
   * event. VelvivoUnity.sendEvent uses it to expose that flag to Unity.
   */
  protected static void sendEvent(String event, boolean isMatchEvent) {
    Velvivo.sendEvent(event, isMatchEvent);
  }
}
