package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player, which can't be had here. Plug-ins reach the game's
 * activity and its GameObjects through it; a message is only logged, so a run shows what Unity
 * would receive.
 */
public class UnityPlayer {
  public static final String TAG = "UnityPlayer";

  public static Activity currentActivity;

  /**
   * Only logs; Unity calls the GameObject's method instead.
   */
  public static void UnitySendMessage(String gameObject, String method, String parameter) {
    Log.i(TAG, gameObject + " " + method + " " + parameter);
  }
}
