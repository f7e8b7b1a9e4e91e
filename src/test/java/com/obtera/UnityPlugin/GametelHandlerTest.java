package com.obtera.UnityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GametelHandlerTest {
  private static final int UP = 0, RIGHT = 3, A = 4, B = 5;

  private ActivityController<GTUnityPlayerActivity> controller;

  @Before
  public void launch() {
    controller = Robolectric.buildActivity(GTUnityPlayerActivity.class).setup();
  }

  private boolean key(int action, int keyCode, int deviceId) {
    return controller.get().dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, 0, deviceId, 0));
  }

  private GametelDevice pad(int index) {
    return controller.get().getGametelHandler().getDevices().get(index);
  }

  @Test
  public void padKeyIsConsumedAndReadPerFrame() {
    assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 7));
    assertTrue(pad(0).getKeyDown(1, A));
    assertTrue(pad(0).getKey(1, A));
    assertFalse(pad(0).getKeyUp(1, A));

    assertTrue(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 7));
    assertTrue(pad(0).getKeyUp(2, A));
    assertFalse(pad(0).getKey(2, A));
    assertEquals(7, pad(0).getDeviceId());
  }

  @Test
  public void otherKeysAndKeysWhilePausedReachUnity() {
    assertFalse(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 7));
    key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 7);
    assertTrue(pad(0).getKey(1, UP));

    controller.pause();
    assertFalse(pad(0).getKey(2, UP));
    assertFalse(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 7));
    assertFalse(pad(0).getKey(3, B));

    controller.resume();
    assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 7));
    assertTrue(pad(0).getKey(4, B));
  }

  @Test
  public void eachDeviceIdHasItsOwnPad() {
    key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 7);
    key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 8);

    assertEquals(2, controller.get().getGametelHandler().getDevices().size());
    assertTrue(pad(0).getKey(1, A));
    assertFalse(pad(0).getKey(1, B));
    assertEquals(8, pad(1).getDeviceId());
    assertTrue(pad(1).getKey(1, B));
    assertFalse(pad(1).getKey(1, A));
  }

  @Test
  public void aChangeAfterTheFrameIsReadShowsOnTheNextFrame() {
    key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 7);
    assertFalse(pad(0).getKey(1, RIGHT));

    key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 7);
    assertFalse(pad(0).getKey(1, RIGHT));
    assertTrue(pad(0).getKeyDown(2, RIGHT));
  }
}
