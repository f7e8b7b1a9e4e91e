/*
 * Checks WebSurface's frame path. A canvas from GetCanvas, posted with UnlockAndPostCanvas,
 * reaches the overridden NotifyFrameAvailable only once the main looper runs, and frames counts
 * those calls. Each test gets a fresh surface and counter.
 */
package com.pelrivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebSurfaceTest {
  private int frames;

  /** The native library's part: it hears of each frame. */
  private final WebSurface surface = new WebSurface(256, 128, 1) {
    @Override
    public void NotifyFrameAvailable() {
      frames++;
    }
  };

  @Test
  public void drawnFrameReachesNativeCode() {
    Canvas canvas = surface.GetCanvas();
    canvas.drawColor(Color.RED);
    surface.UnlockAndPostCanvas(canvas);
    // Without this idle the notice stays queued and frames would still be 0.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(1, frames);
  }

  @Test
  public void resizeKeepsTheSizeAndDestroyStopsFrames() {
    surface.Resize(512, 64);
    assertEquals(512, surface.getWidth());
    assertEquals(64, surface.getHeight());

    Canvas canvas = surface.GetCanvas();
    assertNotNull(canvas);
    // After Destroy, a canvas taken earlier yields no frame when posted, and GetCanvas gives null.
    surface.Destroy();
    surface.UnlockAndPostCanvas(canvas);
    shadowOf(Looper.getMainLooper()).idle();

    assertNull(surface.GetCanvas());
    assertEquals(0, frames);
  }
}
