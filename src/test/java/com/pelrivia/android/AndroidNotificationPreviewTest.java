/*
 * Checks AndroidNotificationPreview under Robolectric on a 360x640dp portrait xxhdpi screen. Each
 * test builds a preview on a fresh GTUnityPlayerActivity and overrides OnShown so that every
 * reported rectangle lands in shown. It then makes the calls in the order the native side would:
 * SetSizeSettings, StartLoadingAnimation, ShowWithAnimation, Close, Delete. The resulting
 * PopupWindow is read back through the shadow application.
 */
package com.pelrivia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.obtera.UnityPlugin.GTUnityPlayerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class AndroidNotificationPreviewTest {
  private final Activity activity = Robolectric.buildActivity(GTUnityPlayerActivity.class).setup().get();
  /**
   * Holds one {x, y, w, h} array per OnShown call. JUnit makes a new test instance per test, so
   * the list starts empty each time.
   */
  private final List<int[]> shown = new ArrayList<>();
  private final Intent configurationChanged = new Intent(Intent.ACTION_CONFIGURATION_CHANGED);

  /** The native library's part: it makes the preview, sets its sizes and hears OnShown. */
  private AndroidNotificationPreview preview(long peer) {
    AndroidNotificationPreview preview = new AndroidNotificationPreview(activity, peer, new WebView(activity),
        500, 0.5f, 8f, 0.3f, 0.1f) {
      @Override
      public void OnShown(int x, int y, int w, int h) {
        shown.add(new int[] {x, y, w, h});
      }
    };
    // Called before any show, so every preview here sizes itself from these fractions. The test
    // shows the first as the portrait width, the second as the portrait height and the third as
    // the landscape width.
    preview.SetSizeSettings(0.9f, 0.2f, 0.5f, 0.3f);
    return preview;
  }

  private PopupWindow popup() {
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  @Test
  public void previewShowsExpandsRelayoutsClosesAndIsDeleted() {
    AndroidNotificationPreview preview = preview(1);
    preview.StartLoadingAnimation();

    assertTrue(popup().isShowing());
    int height = (int) (0.2f * activity.getResources().getDisplayMetrics().heightPixels);
    assertEquals(1, shown.size());
    // xxhdpi turns 360dp into 1080px. A width of 0.9 gives 972px, and centring gives x = (1080 -
    // 972) / 2 = 54, with y at 0.
    assertArrayEquals(new int[] {54, 0, 972, height}, shown.get(0));

    preview.ShowWithAnimation();
    View container = popup().getContentView();
    assertEquals(0f, container.getAlpha(), 0f);
    assertEquals(0.1f, container.getScaleY(), 0f);
    // Advancing the main looper's clock by one second lets the show animation run to its end, from
    // alpha 0 and scaleY 0.1 to 1 and 1.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(1f, container.getAlpha(), 0f);
    assertEquals(1f, container.getScaleY(), 0f);

    RuntimeEnvironment.setQualifiers("+land");
    // Changing the qualifiers alone does not reach the preview. It relayouts on this broadcast,
    // and idling the looper delivers the broadcast.
    activity.sendBroadcast(configurationChanged);
    shadowOf(Looper.getMainLooper()).idle();
    // In landscape the popup takes the third size fraction, 0.5 of the new width.
    assertEquals((int) (0.5f * activity.getResources().getDisplayMetrics().widthPixels), popup().getWidth());

    preview.Close();
    assertFalse(popup().isShowing());

    // The configuration receiver stays registered after Close and is removed only by Delete. The
    // second Delete must not throw.
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(configurationChanged));
    preview.Delete();
    assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(configurationChanged));
    preview.Delete();
  }

  @Test
  public void detachedPreviewShowsWithoutOnShown() {
    // With peer 0 the popup still shows, but no OnShown report is made.
    preview(0).StartLoadingAnimation();

    assertTrue(popup().isShowing());
    assertTrue(shown.isEmpty());
  }
}
