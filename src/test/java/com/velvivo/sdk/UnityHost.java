/*
 * Helpers shared by the SDK tests and the example. launch resets the SDK's static singleton before
 * starting the game activity. received recovers the parameters of messages sent to GAME_OBJECT
 * from the lines UnityPlayer logs. waitFor pumps the main looper until an answer from a background
 * request shows up there.
 */
package com.velvivo.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obtera.UnityPlugin.GTUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * The hosts' part, for the tests and the example: Robolectric launches the game's activity, and
 * what the Unity stand-in receives is read back from its log.
 */
public class UnityHost {
  /**
   * Tests pass this name to the SDK, and received filters log lines by it.
   */
  public static final String GAME_OBJECT = "VelvivoListener";

  /**
   * Launches the game's activity with a Velvivo SDK that has not been initialized yet: the
   * sandbox keeps static fields from one test to the next.
   */
  public static GTUnityPlayerActivity launch() throws ReflectiveOperationException {
    // Reflection reaches the private static field holding Velvivo's instance; a rename makes
    // getDeclaredField throw NoSuchFieldException.
    Field instance = Velvivo.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    return Robolectric.buildActivity(GTUnityPlayerActivity.class).setup().get();
  }

  /**
   * The parameters of every message that Unity's GAME_OBJECT has received for the method.
   */
  public static List<String> received(String method) {
    // The trailing space keeps one method name that starts another from matching. For example, the
    // line "VelvivoListener EnabledCallback true" yields "true".
    String prefix = GAME_OBJECT + " " + method + " ";
    return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream()
        .filter(log -> log.msg.startsWith(prefix))
        .map(log -> log.msg.substring(prefix.length()))
        .collect(Collectors.toList());
  }

  /**
   * Runs the main looper, where requests report their answers, until the condition holds.
   */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Up to 500 rounds of a 10 ms sleep, about five seconds. The sleep gives request threads time
    // to post their answers.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Fails the test if the condition still does not hold after the last round.
    assertTrue(condition.getAsBoolean());
  }
}
