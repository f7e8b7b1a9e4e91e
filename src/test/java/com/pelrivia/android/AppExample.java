/*
 * Runs the whole app once against a local VelvivoServer. After launching the game's activity, it
 * feeds a gamepad press and walks the SDK from init through a WebApp match to result reporting. It
 * then drives the preview and WebSurface callbacks, printing each answer. The server listens on a
 * fixed port, so it is stopped in finally even when a step throws; otherwise the next run could
 * not bind the port.
 */
package com.pelrivia.android;

import static com.velvivo.sdk.UnityHost.GAME_OBJECT;
import static com.velvivo.sdk.UnityHost.received;
import static com.velvivo.sdk.UnityHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obtera.UnityPlugin.GTUnityPlayerActivity;
import com.obtera.UnityPlugin.GametelDevice;
import com.unity3d.player.UnityPlayer;
import com.velvivo.sdk.UnityHost;
import com.velvivo.sdk.VelvivoUnity;
import com.velvivo.sdk.VelvivoUserInfo;
import com.velvivo.sdk.webapp.WebAppActivity;
import com.velvivo.server.VelvivoServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, with Robolectric as its host: it launches the game's activity, then plays what
 * Unity's scripts, the player, Android and the native library would do, and prints what comes
 * back. It sits in com.pelrivia.android because the native library calls the preview's
 * package-private methods. The default test run leaves it out; run it with
 * mvn -q test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

  @Test
  public void run() throws Exception {
    VelvivoServer server = new VelvivoServer("motocross2");
    server.start();
    try {
      // launch clears the SDK's static instance, so the init below builds a new one.
      GTUnityPlayerActivity game = UnityHost.launch();
      gamepad(game);
      velvivo(game);
      nativeLibrary(game);
      System.out.println("Velvivo server holds " + server.events.size() + " events and " + server.results.size() + " results");
    } finally {
      server.stop();
    }
  }

  /** The player presses and releases A; a Unity script reads the pad on frames 1 and 2. */
  private void gamepad(GTUnityPlayerActivity game) {
    // The event carries device id 1 and the A button code. The pad read back below is the
    // handler's first device.
    game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 1, 0));
    GametelDevice pad = game.getGametelHandler().getDevices().get(0);
    System.out.println("Pad " + pad.getDeviceId() + ", frame 1: A down " + pad.getKeyDown(1, 4) + ", held " + pad.getKey(1, 4));
    // The same pad object is read again after the release, at the next frame number.
    game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 1, 0));
    System.out.println("Pad " + pad.getDeviceId() + ", frame 2: A up " + pad.getKeyUp(2, 4) + ", held " + pad.getKey(2, 4));
  }

  /** Unity's C# scripts use the Velvivo SDK; the player grants the location and plays a match. */
  private void velvivo(GTUnityPlayerActivity game) throws Exception {
    // The second argument ends up as the debug flag that the server sees on the install event.
    VelvivoUnity.init("motocross2", true);
    VelvivoUnity.sendIsVelvivoEnabledEvent(GAME_OBJECT, false);
    // Answers arrive on the main looper after a background request, so waitFor pumps it until
    // EnabledCallback is logged.
    waitFor(() -> !received("EnabledCallback").isEmpty());

    // With user info and a match JSON, the SDK first shows the location dialog. Pressing ok and
    // idling leads to Android's permission request, whose grant is then fed back by hand.
    VelvivoUnity.startOrInstallVelvivo(new VelvivoUserInfo("rider", null, "rider@example.com"), "{\"track\":\"dunes\"}", true);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
    // Clearing the started activities leaves only what the grant starts to be read at the next
    // step.
    shadowOf(game).clearNextStartedActivities();
    VelvivoUnity.instance().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED});

    // Building the WebAppActivity from the intent the grant started gives it the URL carrying the
    // user's parameters.
    WebAppActivity webApp = Robolectric.buildActivity(WebAppActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    WebView webView = (WebView) ((ViewGroup) webApp.findViewById(android.R.id.content)).getChildAt(0);
    // The page's script reaches Java through the interface registered as "Velvivo". startMatch
    // stores the match JSON that getMatchJSONString returns below.
    System.out.println("WebApp loads " + shadowOf(webView).getLastLoadedUrl());
    ((WebAppActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Velvivo"))
        .startMatch("{\"matchId\":1001,\"stake\":\"$1.00\"}");

    // The id is read back from the stored match, so the report names the match the page started.
    long matchId = new JSONObject(VelvivoUnity.getMatchJSONString()).getLong("matchId");
    VelvivoUnity.reportMatchResultAndReplay(matchId, "{\"time\":\"41.7\"}", false);
    VelvivoUnity.customQuery("{\"leaderboard\":\"weekly\"}", false);
    VelvivoUnity.getBadgeNumber(true);
    // The badge reaches 1 because the server counts the one result reported for this game.
    waitFor(() -> received("UpdateBadgeNumberCallback").contains("1") && !received("CustomQueryCallback").isEmpty());

    // Every UnitySendMessage call is logged under UnityPlayer.TAG, so this prints all that Unity
    // was sent.
    for (ShadowLog.LogItem message : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
      System.out.println("Unity <- " + message.msg);
    }
  }

  /** The native library shows and closes a notification preview and draws one web surface frame. */
  private void nativeLibrary(GTUnityPlayerActivity game) {
    // Peer 1 keeps the preview attached, so OnShown is called when it shows.
    AndroidNotificationPreview preview = new AndroidNotificationPreview(game, 1, new WebView(game), 500, 0.9f, 8f, 0.3f, 0.1f) {
      @Override
      public void OnShown(int x, int y, int w, int h) {
        System.out.println("Native <- preview shown at " + x + "," + y + " size " + w + "x" + h);
      }
    };
    preview.SetSizeSettings(0.9f, 0.2f, 0.5f, 0.3f);
    preview.StartLoadingAnimation();
    preview.ShowWithAnimation();
    preview.Close();
    preview.Delete();

    WebSurface surface = new WebSurface(256, 128, 1) {
      @Override
      public void NotifyFrameAvailable() {
        System.out.println("Native <- web surface frame available, " + getWidth() + "x" + getHeight());
      }

      @Override
      public void Log(String str) {
        System.out.println("Native <- web surface: " + str);
      }
    };
    Canvas canvas = surface.GetCanvas();
    canvas.drawColor(Color.BLUE);
    surface.UnlockAndPostCanvas(canvas);
    // The frame notice is posted to the main looper; idling delivers it before Destroy stops
    // further frames.
    shadowOf(Looper.getMainLooper()).idle();
    surface.Destroy();
  }
}
