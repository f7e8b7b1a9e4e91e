package com.obtera.UnityPlugin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GTUnityPlayerActivityTest {
  private final Context app = RuntimeEnvironment.getApplication();

  private SharedPreferences prefs(String scope) {
    return app.getSharedPreferences(scope, Context.MODE_PRIVATE);
  }

  @Test
  public void firstStartCopiesIntFloatAndStringPrefsFromBothUnityScopes() {
    prefs("com.unity3d.player.UnityPlayerActivity").edit()
        .putInt("level", 3).putFloat("volume", 0.5f).putBoolean("muted", true).commit();
    prefs("com.unity3d.player.UnityPlayerNativeActivity").edit()
        .putString("name", "rider").putLong("bestTime", 9L).putInt("level", 4).commit();

    Robolectric.buildActivity(GTUnityPlayerActivity.class).setup();

    assertEquals(Map.of("level", 4, "volume", 0.5f, "name", "rider"),
        prefs("com.ralriren.MadSkillsMotocross2").getAll());
  }

  @Test
  public void filledScopeIsLeftAlone() {
    prefs("com.ralriren.MadSkillsMotocross2").edit().putInt("level", 7).commit();
    prefs("com.unity3d.player.UnityPlayerActivity").edit().putInt("level", 3).putString("name", "rider").commit();

    Robolectric.buildActivity(GTUnityPlayerActivity.class).setup();

    assertEquals(Map.of("level", 7), prefs("com.ralriren.MadSkillsMotocross2").getAll());
  }
}
