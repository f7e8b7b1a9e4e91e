package com.velvivo.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Bridges the Velvivo SDK to Unity. The single instance is registered as every listener and forwards
 * each callback to a named Unity GameObject. UnityPlayer is reached only through reflection, so
 * this class also loads in apps without Unity.
 */
public class VelvivoUnity implements VelvivoEnabledListener, VelvivoMatchStartListener,
    VelvivoBadgeNumberListener, VelvivoReportAndReplayListener, VelvivoExitWebAppListener, VelvivoDoStuffListener,
    VelvivoCustomQueryListener, VelvivoLoadingListener, VelvivoMessengerListener {
  public static Activity activity;
  public static String TAG = "VelvivoUnity";
  private static Context applicationContext;
  private static VelvivoUnity instance;
  /**
   * These are static but assigned by the constructor, so getActivity() can only use reflection
   * after an instance exists.
   */
  private static Class<?> unityPlayerClass = null;
  private static Field unityPlayerActivityField = null;
  /**
   * Set only by sendIsVelvivoEnabledEvent. Until then every callback below is dropped without
   * reaching Unity.
   */
  private String velvivoListenerGameObject;

  private Method unitySendMessageMethod;
  private boolean isVelvivoEnabled = false;
  private boolean hasResponseVelvivoEnabled = false;

  /**
   * If UnityPlayer or its members are missing, the reflected handles stay null and
   * UnitySendMessage only logs. The application context is fetched last, so a missing activity is
   * caught by the generic handler after the lookups have already succeeded.
   */
  public VelvivoUnity() {
    try {
      unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
      unityPlayerActivityField = unityPlayerClass.getField("currentActivity");
      unitySendMessageMethod = unityPlayerClass.getMethod(
          "UnitySendMessage",
          new Class[]{String.class, String.class, String.class});
      // getActivity() relies on unityPlayerActivityField, which is assigned just above.
      applicationContext = getActivity().getApplicationContext(); // Gets the application context
    }
    catch (ClassNotFoundException e) {
      Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
    }
    catch (NoSuchFieldException e) {
      Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
    }
    catch (Exception e) {
      Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
    }
  }

  /**
   * Creates the single instance on the first call; every later call returns the same object.
   */
  public static VelvivoUnity instance() {
    if (instance == null) {
      instance = new VelvivoUnity();
    }

    return instance;
  }

  public static void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate VelvivoUnity");
  }

  /**
   * Initializes the Velvivo Android SDK in the Unity app and registers this class
   * as listener for all Velvivo callbacks.
   * <p>
   * This call should be made early in the app.
   *
   * @param gameId Your Velvivo game id
   * @param inDebug If set to true, Velvivo will run in "Debug" mode.
   */
  public static void init(String gameId, boolean inDebug) {
    // Forces the constructor to run before getActivity(), which needs the reflected
    // currentActivity field.
    VelvivoUnity.instance();
    Velvivo.init(VelvivoUnity.getActivity(), gameId, inDebug);
    // The same instance handles every listener type, so all callbacks go to one GameObject.
    Velvivo.setVelvivoOpenMatchListener(VelvivoUnity.instance());
    Velvivo.setEnableVelvivoListener(VelvivoUnity.instance());
    Velvivo.setVelvivoBadgeNumberListener(VelvivoUnity.instance());
    Velvivo.setVelvivoReportAndReplayListener(VelvivoUnity.instance());
    Velvivo.setVelvivoExitWebAppListener(VelvivoUnity.instance());
    Velvivo.setVelvivoDoStuffListener(VelvivoUnity.instance());
    Velvivo.setVelvivoCustomQueryListener(VelvivoUnity.instance());
    Velvivo.setVelvivoLoadingListener(VelvivoUnity.instance());
    Velvivo.setVelvivoMessageListener(VelvivoUnity.instance());
  }

  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[],
                                         int[] grantResults) {
    Log.d(TAG, "onRequestPermissionResult:\n\trequestCode: " + requestCode +
                                         "\n\tpersmissions: " + permissions +
                                         "\n\tgrantResult: " + grantResults);
    Velvivo.requestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Prefers UnityPlayer.currentActivity. The public static activity field is used only when the
   * field lookup failed or reading it threw. A null currentActivity is returned as null, without
   * that fallback.
   */
  protected static Activity getActivity() {
    // try to get the activity via reflection from the UnityPlayer object
    if (unityPlayerActivityField != null) {
      try {
        // The field is static, so the object argument to get is ignored.
        Activity ac = (Activity) unityPlayerActivityField.get(unityPlayerClass);
        if (ac == null) {
          Log.e(TAG, "Something has gone terribly wrong. The Unity Activity does not exist. " +
                  "This could be due to a low memory situation");
        }
        return ac;
      }
      catch (Exception e) {
        Log.i(TAG, "error getting currentActivity: " + e.getMessage());
      }
    }

    return VelvivoUnity.activity;
  }

  /**
   * Returns a string representation for the currently open match.
   *
   * <p>
   * This string can be converted to different formats using plugins such as NewtonSoft JSON.
   * </p>
   *
   * @return A JSON string representation of the current match object. null if there is no open match.
   */
  public static String getMatchJSONString() {
    String json = null;
    // Returns null when there is no open match.
    if (Velvivo.getMatch() != null) {
      json = Velvivo.getMatch().toJSONString();
    }

    return json;
  }

  /**
   * Returns a count of the badge number.
   *
   * <p>
   * This number represents unread message in the messenger or unread notifications.
   * </p>
   *
   * @param forceUpdate Set to true if you suspect that the count may have changed since the last
   *                    update.
   * @return The badge number as provided by the Velvivo SDK.
   */
  public static long getBadgeNumber(boolean forceUpdate) {
    return Velvivo.getBadgeNumber(null, forceUpdate);
  }

  @Override
  public void VelvivoReportAndReplayResultCallback(VelvivoReportAndReplayResult replayResult) {
    // Like every callback below, this does nothing until a listener object is set.
    if (velvivoListenerGameObject != null)
      VelvivoUnity.instance().UnitySendMessage(velvivoListenerGameObject, "ReportAndReplayCallback",
          replayResult.toJSONString());
  }

  @Override
  public void VelvivoExitWebAppCallback() {
    if (velvivoListenerGameObject != null)
      VelvivoUnity.instance().UnitySendMessage(velvivoListenerGameObject, "ExitWebAppCallback",
          "exitWebApp");
  }

  @Override
  public void updateBadgeNumber(long badgeNumber) {
    if (velvivoListenerGameObject != null)
      VelvivoUnity.instance().UnitySendMessage(velvivoListenerGameObject,
          "UpdateBadgeNumberCallback", "" + badgeNumber);
  }

  @Override
  public void VelvivoEnabledCallback(boolean enabled) {
    if (velvivoListenerGameObject != null)
      VelvivoUnity.instance().UnitySendMessage(velvivoListenerGameObject,
          "EnabledCallback", enabled == true ? "true" : "false");
  }

  @Override
  public void VelvivoMatchStartCallback(VelvivoMatch match) {
    if (velvivoListenerGameObject != null)
      VelvivoUnity.instance().UnitySendMessage(velvivoListenerGameObject, "MatchStartCallback",
          match.toJSONString());
  }

  @Override
  public void VelvivoMessageCallback(String message, String data) {
    // Both strings go to Unity as one "first:second" string. A colon inside either part makes the
    // split ambiguous on the Unity side.
    if (velvivoListenerGameObject != null)
      VelvivoUnity.instance().UnitySendMessage(velvivoListenerGameObject,
          "MessageCallback", message + ":" + data);
  }

  @Override
  public void VelvivoIsLoadingCallback(boolean isLoading) {
    if (velvivoListenerGameObject != null)
      VelvivoUnity.instance().UnitySendMessage(velvivoListenerGameObject,
          "LoadingCallback", isLoading == true ? "true" : "false");
  }

  @Override
  public void VelvivoDoStuffCallback(String stuff) {
      if (velvivoListenerGameObject != null)
          VelvivoUnity.instance().UnitySendMessage(velvivoListenerGameObject,
                  "DoStuffCallback", stuff);
  }

  @Override
  public void VelvivoCustomQueryCallback(String json) {
      if (velvivoListenerGameObject != null)
          VelvivoUnity.instance().UnitySendMessage(velvivoListenerGameObject,
                  "CustomQueryCallback", json);
  }

  protected void UnitySendMessage(String gameObject, String method, String parameter) {
    // Unity receives an empty string instead of null.
    if (parameter == null)
      parameter = "";
    // Without Unity the message is only logged, so callbacks still leave a trace.
    if (unitySendMessageMethod != null) {
      try {
        // UnitySendMessage is static, so the receiver is null.
        unitySendMessageMethod.invoke(null, gameObject, method, parameter);
      }
      catch (IllegalArgumentException e) {
        Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
      }
      catch (IllegalAccessException e) {
        Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
      }
      catch (InvocationTargetException e) {
        Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
      }
    }
    else {
      Log.i(TAG, "UnitySendMessage: " + gameObject + ", " + method + ", " + parameter);
    }
  }

  /**
   * Gives Unity the match-event flag that VelvivoEventLogger exposes only within this package.
   */
  public static void sendEvent(String event, boolean isMatchEvent) {
    VelvivoEventLogger.sendEvent(event, isMatchEvent);
  }

  /**
   * Asynchronously takes a user directly to the Velvivo WebApp.
   * <p>
   * This is usually called from the main menu of your game but it does not have to.
   * <p>
   * If the player is not logged in he would be taken to a login screen.
   * <p>
   * @param shouldSkipLogin  The WebApp will start right away if the user is already logged in. If
   *                        shouldSkipLogin is set to true it will start his/her WebApp right away
   *                        without showing the start menu. If set to false it will show the Velvivo
   *                        main menu as usual.
   */
  public static void startOrInstallVelvivo(boolean shouldSkipLogin) {
    Velvivo.startOrInstallVelvivo(null, null, shouldSkipLogin);
  }

  /**
   * Starts or installs Velvivo depending on shouldSkipLogin.
   *
   * @see #startOrInstallVelvivo(boolean)
   */
  public static void startOrInstallVelvivo(VelvivoUserInfo userInfo, boolean shouldSkipLogin) {
    Velvivo.startOrInstallVelvivo(userInfo, null, shouldSkipLogin);
  }

  /**
   * Asynchronously takes a user directly to the Velvivo WebApp or the store.
   *
   * @see #startOrInstallVelvivo(boolean)
   * @param jsonExtraInfo A JSON string of extra info that can be sent with the userInfo.
   */
  public static void startOrInstallVelvivo(String jsonExtraInfo, boolean shouldSkipLogin) {
    // The extra info arrives from Unity as JSON and is converted to a map before it is passed on.
    Velvivo.startOrInstallVelvivo(null, ParserUtils.jsonStringToMap(jsonExtraInfo), shouldSkipLogin);
  }

  public static void startOrInstallVelvivo(VelvivoUserInfo userInfo, String jsonExtraInfo, boolean shouldSkipLogin) {
    Velvivo.startOrInstallVelvivo(userInfo, ParserUtils.jsonStringToMap(jsonExtraInfo), shouldSkipLogin);
  }

  public static void sendIsVelvivoEnabledEvent(String listenerObject, boolean forceUpdate) {
    // Sets the GameObject for every later callback, not only for this one.
    VelvivoUnity.instance().velvivoListenerGameObject = listenerObject;
    if (Velvivo.getInstance().isVelvivoEnabled()) {
      // When Velvivo is already known to be enabled, this answers right away through the same path
      // as an SDK callback.
      VelvivoUnity.instance.VelvivoEnabledCallback(true);
    }
    else {
      // Otherwise Unity hears about the result only when the SDK invokes VelvivoEnabledCallback.
      Velvivo.sendIsVelvivoEnabled(forceUpdate, null);
    }
  }

  /**
   * Sends the result of a match and reports it as won.
   * <p>
   * The match must appear in the {@link VelvivoMatchStartListener#VelvivoMatchStartCallback(VelvivoMatch)} callback.
   * <p>
   * Example:
   * </p>
   * <pre>
   * VelvivoUnity.reportMatchResult(102392, "5", false);
   * </pre>
   *
   * @param matchId   The id of the match
   * @param result    Result information
   */
  public static void reportMatchResult(long matchId, String result, boolean forceResend) {
    Velvivo.reportMatchResult(matchId, result, true, null, forceResend);
  }

  /**
   * Sends the result of a match.
   *
   * Identical to {@link #reportMatchResult(long, String, boolean)} but takes the result
   * as a JSON string and does not require a matchId.
   * @see #reportMatchResult(long, String, boolean)
   */
  public static void reportMatchResult(String result, boolean forceResend) {
    Velvivo.reportMatchResult(ParserUtils.jsonStringToMap(result), true, null, forceResend);
  }

  /**
   * Sends a lost match, with the given string passed on as token.
   *
   * @see #reportMatchResult(long, String, boolean)
   */
  public static void reportMatchResultAutoLoss(String result, boolean forceResend) {
    // Match id 0 and an empty result are sent with the won flag false. The caller's string goes in
    // the token position.
    Velvivo.reportMatchResult(0, "", false, result, forceResend);
  }

  /**
   * Sends interim results for ongoing matches to the Velvivo servers.
   *
   * <p>
   * Example:
   * </p>
   * <pre>
   * VelvivoUnity.reportOngoingMatchResult(102392, "5", false);
   * </pre>
   *
   * @param matchId   The matchId. It usually submitted with {@code match.getMatchId()}
   * @param result    Result information
   */
  public static void reportOngoingMatchResult(long matchId, String result, boolean forceResend) {
    Velvivo.reportOngoingMatchResult(null, matchId, result, null, forceResend);
  }

  /**
   * Sends interim results for ongoing matches to the Velvivo servers.
   *
   * <p>
   * The same operation as {@link #reportOngoingMatchResult(long, String, boolean)},
   * but with a token.
   * </p>
   */
  public static void reportOngoingMatchResult(long matchId, String result, String newToken, boolean forceResend) {
    Velvivo.reportOngoingMatchResult(null, matchId, result, newToken, forceResend);
  }

  /**
   * Sends interim results for ongoing matches to the Velvivo servers.
   *
   * <p>
   * This operation is identical to {@link #reportOngoingMatchResult(long, String, String, boolean)}
   * and {@link #reportOngoingMatchResult(long, String, boolean)} but takes the result as a JSON
   * string and does not require the matchId.
   * </p>
   */
  public static void reportOngoingMatchResult(String result, String newToken, boolean forceResend) {
    // The match id is passed as -1 and the result as null, because the result comes as a JSON map
    // instead.
    Velvivo.reportOngoingMatchResult(ParserUtils.jsonStringToMap(result), -1, null, newToken, forceResend);
  }

  /**
   * Identical to {@link #reportMatchResultAutoLoss(String, boolean)}
   * but also request the resulting {@link VelvivoReportAndReplayResult}
   *
   * @see #reportMatchResultAutoLoss(String, boolean)
   */
  public static void reportMatchResultAutoLossAndReplay(String result, boolean forceResend) {
    Velvivo.reportMatchResult(null, 0, "", false, result, true, forceResend);
  }

  /**
   * Identical to {@link #reportMatchResult(String, boolean)} but also request the
   * resulting {@link VelvivoReportAndReplayResult}
   * @see #reportMatchResult(String, boolean)
   */
  public static void reportMatchResultJsonAndReplay(String result, boolean forceResend) {
    Velvivo.reportMatchResult(ParserUtils.jsonStringToMap(result), -1, null, true, null, true, forceResend);
  }

  /**
   * Identical to {@link #reportMatchResult(long, String, boolean)} but also request the
   * resulting {@link VelvivoReportAndReplayResult}
   * @see #reportMatchResult(long, String, boolean)
   */
  public static void reportMatchResultAndReplay(long matchId, String result, boolean forceResend) {
    Velvivo.reportMatchResult(null, matchId, result, true, null, true, forceResend);
  }

  /**
   * Instructs the Velvivo SDK to present a web view with a remote URL.
   *
   * @param remoteUrl The remote URL to load. This should should normally be a URL to a Velvivo
   *                  WebApp, but any remote URL is valid.
   * @param userInfo The userInfo to use in the webapp.
   * @param extraInfo Extra info to use in the webapp.
   *
   * @see VelvivoUserInfo
   */
  public static void presentWebView(String remoteUrl, VelvivoUserInfo userInfo, String extraInfo, boolean forceResend) {
    // A malformed URL is logged, and null is still passed on to presentWebView.
    URL url = null;
    try {
      url = new URL(remoteUrl);
    }
    catch (MalformedURLException e) {
        Log.e(TAG, "Malformed url: " + remoteUrl);
    }
    Velvivo.presentWebView(url, userInfo, ParserUtils.jsonStringToMap(extraInfo), forceResend);
  }

  public static void log(String tag, boolean logMessage) {
    Log.d(TAG, tag);
  }

  /**
   * Sends a custom query to the Velvivo SDK.
   *
   * @param extraInfo  Additional information to be sent in the request, as a JSON string.
   */
  public static void customQuery(String extraInfo, boolean forceResend) {
      Velvivo.customQuery(ParserUtils.jsonStringToMap(extraInfo), forceResend);
  }
}
