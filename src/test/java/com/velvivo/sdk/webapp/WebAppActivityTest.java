/*
 * Checks the path from Unity's calls to WebAppActivity and back. Before each test the SDK is
 * reset, initialized and asked once whether it is enabled. startOrInstall plays the location
 * dialog and the permission answer to get the activity's start intent. webApp skips both by
 * granting the permission first, and page reaches the JavaScript interface the page calls. Tests
 * then check the URL loaded, the callbacks logged for GAME_OBJECT, or whether the activity
 * finishes.
 */
package com.velvivo.sdk.webapp;

import static com.velvivo.sdk.UnityHost.GAME_OBJECT;
import static com.velvivo.sdk.UnityHost.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.obtera.UnityPlugin.GTUnityPlayerActivity;
import com.velvivo.sdk.Localization;
import com.velvivo.sdk.UnityHost;
import com.velvivo.sdk.VelvivoUnity;
import com.velvivo.sdk.VelvivoUserInfo;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebAppActivityTest {
  private GTUnityPlayerActivity game;

  @Before
  public void start() throws Exception {
    game = UnityHost.launch();
    VelvivoUnity.init("motocross2", false);
    VelvivoUnity.sendIsVelvivoEnabledEvent(GAME_OBJECT, false);
  }

  /**
   * Unity asks for the WebApp; the player answers the location dialog with ok and Android's
   * request with the grant result.
   */
  private Intent startOrInstall(int grantResult) {
    VelvivoUnity.startOrInstallVelvivo(new VelvivoUserInfo("rider", null, "r@example.com"), "{\"track\":\"dunes\"}", true);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The first dialog is the location explanation, titled with the localized gps_perm_title text.
    assertEquals(Localization.getString(Localization.gps_perm_title), shadowOf(dialog).getTitle());
    click(dialog, DialogInterface.BUTTON_POSITIVE);
    PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
    // Clearing first makes the return value only what the grant result starts, or null when
    // nothing starts.
    shadowOf(game).clearNextStartedActivities();
    VelvivoUnity.instance().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {grantResult});
    return shadowOf(game).getNextStartedActivity();
  }

  private static void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    // The click's work is posted to the main looper; idling runs it before the next step reads its
    // effect.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private WebAppActivity webApp() {
    // With the permission already granted, startOrInstallVelvivo(false) starts the WebApp with no
    // dialog or request.
    shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    VelvivoUnity.startOrInstallVelvivo(false);
    return Robolectric.buildActivity(WebAppActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
  }

  private WebAppActivity.WebAppInterface page(WebAppActivity webApp) {
    return (WebAppActivity.WebAppInterface) shadowOf(webApp.webView).getJavascriptInterface("Velvivo");
  }

  @Test
  public void grantedLocationOpensTheWebAppWithTheUsersParameters() {
    WebAppActivity webApp = Robolectric.buildActivity(WebAppActivity.class,
        startOrInstall(PackageManager.PERMISSION_GRANTED)).setup().get();

    // The query carries gameId and debug from init, then the user's name and email, with @ encoded
    // as %40, and the match JSON's fields flattened, then skipLogin. The null middle field of
    // VelvivoUserInfo adds no parameter.
    assertEquals("http://localhost:8089/webapp?gameId=motocross2&debug=false&userName=rider"
        + "&email=r%40example.com&track=dunes&skipLogin=true", shadowOf(webApp.webView).getLastLoadedUrl());
  }

  @Test
  public void deniedLocationOpensNothing() {
    // A denial starts no activity, so the intent read back is null.
    assertNull(startOrInstall(PackageManager.PERMISSION_DENIED));
  }

  @Test
  public void pageStartsAMatchAndCloses() {
    WebAppActivity webApp = webApp();
    page(webApp).startMatch("{\"matchId\":9}");

    // startMatch passes the JSON unchanged to MatchStartCallback, keeps it as the current match
    // and finishes the activity.
    assertEquals(List.of("{\"matchId\":9}"), received("MatchStartCallback"));
    assertEquals("{\"matchId\":9}", VelvivoUnity.getMatchJSONString());
    assertTrue(webApp.isFinishing());
  }

  @Test
  public void pageTalksToUnityAndExits() {
    WebAppActivity webApp = webApp();
    WebViewClient client = shadowOf(webApp.webView).getWebViewClient();
    // Page start and finish are reported as LoadingCallback true, then false.
    client.onPageStarted(webApp.webView, "http://localhost:8089/webapp", null);
    client.onPageFinished(webApp.webView, "http://localhost:8089/webapp");
    page(webApp).doStuff("garage");
    page(webApp).message("hello", "rider");
    // exit sends "exitWebApp" to ExitWebAppCallback and finishes the activity.
    page(webApp).exit();

    assertEquals(List.of("true", "false"), received("LoadingCallback"));
    assertEquals(List.of("garage"), received("DoStuffCallback"));
    assertEquals(List.of("hello:rider"), received("MessageCallback"));
    assertEquals(List.of("exitWebApp"), received("ExitWebAppCallback"));
    assertTrue(webApp.isFinishing());
  }

  @Test
  public void backAsksBeforeLeaving() {
    WebAppActivity webApp = webApp();

    // Back only opens the confirm_exit dialog. The negative button keeps the activity, and the
    // positive one exits as exit does.
    webApp.onBackPressed();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(Localization.getString(Localization.confirm_exit), shadowOf(dialog).getMessage());
    click(dialog, DialogInterface.BUTTON_NEGATIVE);
    assertFalse(webApp.isFinishing());
    assertTrue(received("ExitWebAppCallback").isEmpty());

    webApp.onBackPressed();
    click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    assertTrue(webApp.isFinishing());
    assertEquals(List.of("exitWebApp"), received("ExitWebAppCallback"));
  }

  @Test
  public void malformedUrlOpensNothing() {
    shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // With the permission granted, an unparsable URL still starts no activity.
    VelvivoUnity.presentWebView("not a url", null, null, false);

    assertNull(shadowOf(game).getNextStartedActivity());
  }

  @Test
  public void swedishLocalesGetSwedishTexts() {
    Locale locale = Locale.getDefault();
    try {
      // Swedish texts are used for sv in any country, while fi falls back to English. The default
      // locale is JVM-wide, so finally restores it for other tests.
      Locale.setDefault(new Locale("sv", "SE"));
      assertEquals("Ja", Localization.getString(Localization.yes));
      Locale.setDefault(new Locale("sv", "FI"));
      assertEquals("Nej", Localization.getString(Localization.no));
      Locale.setDefault(new Locale("fi", "FI"));
      assertEquals("Yes", Localization.getString(Localization.yes));
    } finally {
      Locale.setDefault(locale);
    }
  }
}
