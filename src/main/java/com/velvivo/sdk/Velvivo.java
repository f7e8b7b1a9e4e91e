package com.velvivo.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velvivo.sdk.webapp.WebAppActivity;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Velvivo SDK. Every request goes to the server named by the app's manifest meta-data
 * com.velvivo.sdk.ServerUrl and carries the game id and the debug flag; the answers reach the
 * listeners that are set.
 */
public class Velvivo {
  private static final String TAG = "Velvivo";
  private static final String SERVER_URL_KEY = "com.velvivo.sdk.ServerUrl";
  private static final String PREF_INSTALLED = "velvivo_installed";
  private static final String PREF_WEBAPP_STARTED = "velvivo_webapp_started";
  private static final String PREF_APK_MD5 = "velvivo_apk_md5";
  /**
   * The request code of the location permission request, passed back to requestPermissionsResult.
   */
  private static final int LOCATION_PERMISSION_REQUEST_CODE = 0x7e1;

  private static Velvivo instance;

  private Activity activity;
  private String gameId;
  private boolean inDebug;
  private String serverUrl;
  private boolean isVelvivoEnabled = false;
  private boolean hasResponseVelvivoEnabled = false;
  private Long badgeNumber = null;
  private VelvivoMatch match;
  /**
   * The WebApp URL that waits for the location permission.
   */
  private String pendingWebAppUrl;
  /**
   * The last request of each kind, so an unchanged repeat can be dropped.
   */
  private Map<String, String> lastRequests = new HashMap<>();

  private VelvivoMatchStartListener matchStartListener;
  private VelvivoEnabledListener enabledListener;
  private VelvivoBadgeNumberListener badgeNumberListener;
  private VelvivoReportAndReplayListener reportAndReplayListener;
  private VelvivoExitWebAppListener exitWebAppListener;
  private VelvivoDoStuffListener doStuffListener;
  private VelvivoCustomQueryListener customQueryListener;
  private VelvivoLoadingListener loadingListener;
  private VelvivoMessengerListener messengerListener;

  public static Velvivo getInstance() {
    if (instance == null) {
      instance = new Velvivo();
    }
    return instance;
  }

  public boolean isVelvivoEnabled() {
    return isVelvivoEnabled;
  }

  /**
   * Initializes the SDK. The first init the app ever makes sends the install event, and each one
   * stores the MD5 of the app's APK for sendIsVelvivoEnabled.
   *
   * @param activity The game's activity.
   * @param gameId Your Velvivo game id
   * @param inDebug If set to true, Velvivo will run in "Debug" mode.
   */
  public static void init(Activity activity, String gameId, boolean inDebug) {
    Velvivo velvivo = getInstance();
    velvivo.activity = activity;
    velvivo.gameId = gameId;
    velvivo.inDebug = inDebug;
    try {
      velvivo.serverUrl = activity.getPackageManager()
          .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
          .metaData.getString(SERVER_URL_KEY);
    }
    catch (Exception e) {
      Log.e(TAG, "could not read " + SERVER_URL_KEY + ": " + e.getMessage());
    }

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    if (preferences.getString(PREF_INSTALLED, null) == null) {
      new StorageTask(activity, PREF_INSTALLED, "true").execute();
      sendEvent(VelvivoEventLogger.VELVIVO_EVENT_INSTALL, false);
    }
    new CalcTask(activity, activity.getApplicationInfo().sourceDir, PREF_APK_MD5).execute();
  }

  public static void setVelvivoOpenMatchListener(VelvivoMatchStartListener listener) {
    getInstance().matchStartListener = listener;
  }

  public static void setEnableVelvivoListener(VelvivoEnabledListener listener) {
    getInstance().enabledListener = listener;
  }

  public static void setVelvivoBadgeNumberListener(VelvivoBadgeNumberListener listener) {
    getInstance().badgeNumberListener = listener;
  }

  public static void setVelvivoReportAndReplayListener(VelvivoReportAndReplayListener listener) {
    getInstance().reportAndReplayListener = listener;
  }

  public static void setVelvivoExitWebAppListener(VelvivoExitWebAppListener listener) {
    getInstance().exitWebAppListener = listener;
  }

  public static void setVelvivoDoStuffListener(VelvivoDoStuffListener listener) {
    getInstance().doStuffListener = listener;
  }

  public static void setVelvivoCustomQueryListener(VelvivoCustomQueryListener listener) {
    getInstance().customQueryListener = listener;
  }

  public static void setVelvivoLoadingListener(VelvivoLoadingListener listener) {
    getInstance().loadingListener = listener;
  }

  public static void setVelvivoMessageListener(VelvivoMessengerListener listener) {
    getInstance().messengerListener = listener;
  }

  /**
   * Asks whether Velvivo is enabled for this game; the enabled listener gets the answer. A known
   * answer is given at once unless forceUpdate is set.
   */
  public static void sendIsVelvivoEnabled(boolean forceUpdate, VelvivoGenericCallback callback) {
    Velvivo velvivo = getInstance();
    if (velvivo.hasResponseVelvivoEnabled && !forceUpdate) {
      if (velvivo.enabledListener != null) {
        velvivo.enabledListener.VelvivoEnabledCallback(velvivo.isVelvivoEnabled);
      }
      return;
    }
    Map<String, String> params = new HashMap<>();
    String hash = PreferenceManager.getDefaultSharedPreferences(velvivo.activity).getString(PREF_APK_MD5, null);
    if (hash != null) {
      params.put("hash", hash);
    }
    new RequestTask(true, callback).execute(velvivo.url(velvivo.serverUrl + "enabled", params));
  }

  /**
   * Returns the last known badge number, 0 before any. With forceUpdate, or when none is known
   * yet, the badge listener gets the server's number too.
   */
  public static long getBadgeNumber(VelvivoGenericCallback callback, boolean forceUpdate) {
    Velvivo velvivo = getInstance();
    if (forceUpdate || velvivo.badgeNumber == null) {
      new RequestTask(true, callback).execute(velvivo.url(velvivo.serverUrl + "badge", new HashMap<String, String>()));
    }
    return velvivo.badgeNumber == null ? 0 : velvivo.badgeNumber;
  }

  /**
   * @hide
   * Acts on each key of the server's answer, then runs the callback.
   */
  static void reportServerResponse(String response, VelvivoGenericCallback callback) {
    Velvivo velvivo = getInstance();
    if (response == null) {
      Log.e(TAG, "no server response");
      return;
    }
    try {
      JSONObject json = new JSONObject(response);
      if (json.has("enabled")) {
        velvivo.isVelvivoEnabled = json.getBoolean("enabled");
        velvivo.hasResponseVelvivoEnabled = true;
        if (velvivo.enabledListener != null) {
          velvivo.enabledListener.VelvivoEnabledCallback(velvivo.isVelvivoEnabled);
        }
      }
      if (json.has("badgeNumber")) {
        velvivo.badgeNumber = json.getLong("badgeNumber");
        if (velvivo.badgeNumberListener != null) {
          velvivo.badgeNumberListener.updateBadgeNumber(velvivo.badgeNumber);
        }
      }
      if (json.has("reportAndReplay") && velvivo.reportAndReplayListener != null) {
        velvivo.reportAndReplayListener.VelvivoReportAndReplayResultCallback(
            new VelvivoReportAndReplayResult(json.getJSONObject("reportAndReplay")));
      }
      if (callback != null) {
        callback.run();
      }
    }
    catch (JSONException e) {
      Log.e(TAG, "malformed server response: " + response);
    }
  }

  /**
   * @hide
   * Gives the answer to a custom query to the custom-query listener.
   */
  static void reportServerResponse(String response, boolean customQuery) {
    VelvivoCustomQueryListener listener = getInstance().customQueryListener;
    if (response == null) {
      Log.e(TAG, "no answer to the custom query");
    }
    else if (listener != null) {
      listener.VelvivoCustomQueryCallback(response);
    }
  }

  /**
   * @hide
   * Sends an event; the answer is not reported.
   */
  static void sendEvent(String event, boolean isMatchEvent) {
    Map<String, Object> fields = new HashMap<>();
    fields.put("event", event);
    fields.put("matchEvent", isMatchEvent);
    getInstance().post("event", fields, new RequestTask(false), true);
  }

  /**
   * Returns the open match.
   *
   * @return The match the WebApp started, or null when there is none.
   */
  public static VelvivoMatch getMatch() {
    return getInstance().match;
  }

  public static void reportMatchResult(long matchId, String result, boolean won, String token, boolean forceResend) {
    reportMatchResult(null, matchId, result, won, token, false, forceResend);
  }

  public static void reportMatchResult(Map<String, String> result, boolean won, String token, boolean forceResend) {
    reportMatchResult(result, -1, null, won, token, false, forceResend);
  }

  /**
   * Reports the result of a match and closes the open match. A match id of 0 or -1 means the open
   * match. With replay, the report-and-replay listener gets the server's answer.
   */
  public static void reportMatchResult(Map<String, String> resultMap, long matchId, String result,
                                       boolean won, String token, boolean replay, boolean forceResend) {
    Velvivo velvivo = getInstance();
    Map<String, Object> fields = velvivo.resultFields(resultMap, matchId, result, token);
    fields.put("won", won);
    fields.put("replay", replay);
    if (velvivo.post("result", fields, new RequestTask(replay), forceResend)) {
      velvivo.match = null;
    }
  }

  /**
   * Reports an interim result; the match stays open.
   */
  public static void reportOngoingMatchResult(Map<String, String> resultMap, long matchId, String result,
                                              String newToken, boolean forceResend) {
    Velvivo velvivo = getInstance();
    velvivo.post("ongoing", velvivo.resultFields(resultMap, matchId, result, newToken), new RequestTask(false),
        forceResend);
  }

  /**
   * Sends a custom query; the custom-query listener gets the answer.
   */
  public static void customQuery(Map<String, String> extraInfo, boolean forceResend) {
    Map<String, Object> fields = new HashMap<>();
    if (extraInfo != null) {
      fields.putAll(extraInfo);
    }
    getInstance().post("query", fields, new RequestTask(true, true), forceResend);
  }

  /**
   * Takes the user to the Velvivo WebApp.
   */
  public static void startOrInstallVelvivo(VelvivoUserInfo userInfo, Map<String, String> extraInfo,
                                           boolean shouldSkipLogin) {
    Velvivo velvivo = getInstance();
    Map<String, String> params = velvivo.webAppParams(userInfo, extraInfo);
    params.put("skipLogin", String.valueOf(shouldSkipLogin));
    velvivo.openWebApp(velvivo.url(velvivo.serverUrl + "webapp", params));
  }

  /**
   * Shows a remote URL in the WebApp screen. A null URL opens nothing.
   */
  public static void presentWebView(URL url, VelvivoUserInfo userInfo, Map<String, String> extraInfo,
                                    boolean forceResend) {
    Velvivo velvivo = getInstance();
    if (url == null) {
      Log.e(TAG, "presentWebView: no URL");
      return;
    }
    String webAppUrl = velvivo.url(url.toString(), velvivo.webAppParams(userInfo, extraInfo));
    if (!velvivo.isRepeat("webview", webAppUrl, forceResend)) {
      velvivo.openWebApp(webAppUrl);
    }
  }

  /**
   * Takes the answer to the location permission request; a granted one opens the WebApp that
   * waited for it.
   */
  public static void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
      return;
    }
    Velvivo velvivo = getInstance();
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      velvivo.startWebApp(velvivo.pendingWebAppUrl);
    }
    else {
      Log.i(TAG, "location permission denied, the WebApp is not opened");
    }
  }

  /**
   * @hide
   * The WebApp started a match: it becomes the open match.
   */
  public static void reportMatchStart(String matchJson) {
    Velvivo velvivo = getInstance();
    velvivo.match = new VelvivoMatch(matchJson);
    if (velvivo.matchStartListener != null) {
      velvivo.matchStartListener.VelvivoMatchStartCallback(velvivo.match);
    }
  }

  /**
   * @hide
   */
  public static void reportExitWebApp() {
    if (getInstance().exitWebAppListener != null) {
      getInstance().exitWebAppListener.VelvivoExitWebAppCallback();
    }
  }

  /**
   * @hide
   */
  public static void reportDoStuff(String stuff) {
    if (getInstance().doStuffListener != null) {
      getInstance().doStuffListener.VelvivoDoStuffCallback(stuff);
    }
  }

  /**
   * @hide
   */
  public static void reportMessage(String message, String data) {
    if (getInstance().messengerListener != null) {
      getInstance().messengerListener.VelvivoMessageCallback(message, data);
    }
  }

  /**
   * @hide
   */
  public static void reportLoading(boolean isLoading) {
    if (getInstance().loadingListener != null) {
      getInstance().loadingListener.VelvivoIsLoadingCallback(isLoading);
    }
  }

  private Map<String, Object> resultFields(Map<String, String> resultMap, long matchId, String result, String token) {
    Map<String, Object> fields = new HashMap<>();
    if (resultMap != null) {
      fields.putAll(resultMap);
    }
    if ((matchId == 0 || matchId == -1) && match != null) {
      matchId = match.getMatchId();
    }
    fields.put("matchId", matchId);
    fields.put("result", result);
    fields.put("token", token);
    return fields;
  }

  /**
   * POSTs the fields, with the game id and the debug flag, to the server's path.
   *
   * @return false when the request repeats the last one of its kind and is dropped.
   */
  private boolean post(String path, Map<String, Object> fields, RequestTask task, boolean forceResend) {
    fields.put("gameId", gameId);
    fields.put("debug", inDebug);
    JSONObject data = new JSONObject(fields);
    if (isRepeat(path, data.toString(), forceResend)) {
      return false;
    }
    task.setType(RequestTask.Type.POST);
    task.setPostData(data);
    task.execute(serverUrl + path);
    return true;
  }

  private boolean isRepeat(String kind, String request, boolean forceResend) {
    boolean repeat = !forceResend && request.equals(lastRequests.get(kind));
    lastRequests.put(kind, request);
    if (repeat) {
      Log.i(TAG, "dropped a repeated " + kind + " request");
    }
    return repeat;
  }

  /**
   * The URL with the game id, the debug flag and the params as its query.
   */
  private String url(String base, Map<String, String> params) {
    Map<String, String> query = new LinkedHashMap<>();
    query.put("gameId", gameId);
    query.put("debug", String.valueOf(inDebug));
    query.putAll(params);
    StringBuilder url = new StringBuilder(base);
    String separator = base.contains("?") ? "&" : "?";
    try {
      for (Map.Entry<String, String> entry : query.entrySet()) {
        url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
            .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        separator = "&";
      }
    }
    catch (UnsupportedEncodingException e) {
      Log.e(TAG, "url: " + e.getMessage());
    }
    return url.toString();
  }

  private Map<String, String> webAppParams(VelvivoUserInfo userInfo, Map<String, String> extraInfo) {
    Map<String, String> params = new LinkedHashMap<>();
    if (userInfo != null) {
      putIfSet(params, "userName", userInfo.getUserName());
      putIfSet(params, "profilePictureURL", userInfo.getProfilePictureURL());
      putIfSet(params, "email", userInfo.getEmail());
      putIfSet(params, "ranking", userInfo.getRanking());
    }
    if (extraInfo != null) {
      params.putAll(extraInfo);
    }
    return params;
  }

  private static void putIfSet(Map<String, String> params, String key, String value) {
    if (value != null) {
      params.put(key, value);
    }
  }

  /**
   * Opens the WebApp once the location permission is granted; until then the user is told why it
   * is needed and asked for it.
   */
  private void openWebApp(String webAppUrl) {
    if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      startWebApp(webAppUrl);
      return;
    }
    pendingWebAppUrl = webAppUrl;
    new AlertDialog.Builder(activity)
        .setTitle(Localization.getString(Localization.gps_perm_title))
        .setMessage(Localization.getString(Localization.gps_perm_message))
        .setPositiveButton(Localization.getString(Localization.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                LOCATION_PERMISSION_REQUEST_CODE);
          }
        })
        .show();
  }

  private void startWebApp(String webAppUrl) {
    if (PreferenceManager.getDefaultSharedPreferences(activity).getString(PREF_WEBAPP_STARTED, null) == null) {
      new StorageTask(activity, PREF_WEBAPP_STARTED, "true").execute();
      sendEvent(VelvivoEventLogger.VELVIVO_EVENT_START, false);
    }
    activity.startActivity(new Intent(activity, WebAppActivity.class).putExtra(WebAppActivity.EXTRA_URL, webAppUrl));
  }
}
