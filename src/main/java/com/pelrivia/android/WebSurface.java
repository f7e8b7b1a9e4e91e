/*
 * Wraps an Android SurfaceTexture and a Surface built on it, so content drawn through a locked
 * Canvas can be read as a GL texture. Frame-available callbacks go to native code through
 * NotifyFrameAvailable, and exceptions from texture calls are sent to native Log instead of being
 * thrown. Destroy sets a shared atomic flag that turns later callbacks, updates, resizes and
 * canvas calls into no-ops. Drawing pairs GetCanvas with UnlockAndPostCanvas.
 */
package com.pelrivia.android;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.concurrent.atomic.AtomicBoolean;

public class WebSurface implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Atomic because Destroy sets it while the frame callback may read it on another thread.
     */
    private final AtomicBoolean isDestroying = new AtomicBoolean(false);

    private SurfaceTexture texture;
    private Surface surface;
    private long peer;
    private int textureHeight, textureWidth;

    public WebSurface(final int textureWidth, final int textureHeight, final long peer) {
        this.peer = peer;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        texture = new SurfaceTexture(0);
        surface = new Surface(texture);
        // Set a listener so we'll be notified about the changes to texture.
        texture.setOnFrameAvailableListener(this);

        // Set initial buffer size.
        texture.setDefaultBufferSize(this.textureWidth, this.textureHeight);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // A callback already in flight when Destroy clears the listener can still arrive, and this
        // check keeps it from reaching native code.
        if (!isDestroying.get()) {
            NotifyFrameAvailable();
        }
    }

    void AttachToGLContext(final int textureId) {
        try {
            texture.attachToGLContext(textureId);
        } catch (Exception e) {
            Log(e.toString());
        }
    }

    void DetachFromGLContext() {
        try {
            texture.detachFromGLContext();
        } catch (Exception e) {
            Log(e.toString());
        }
    }

    public void Destroy() {
        isDestroying.set(true);
        texture.setOnFrameAvailableListener(null);
        texture.release();
        surface.release();

        // GetCanvas and UnlockAndPostCanvas check these fields for null, so they are safe to call
        // after release.
        texture = null;
        surface = null;
    }

    public void UpdateTexImage() {
        try {
            if (!isDestroying.get()) {
                texture.updateTexImage();
            }
        } catch (Exception e) {
            Log(e.toString());
        }
    }

    public void Resize(int textureWidth, int textureHeight) {
        // The stored size changes even after destruction, so getWidth and getHeight report the
        // last requested size.
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        try {
            if (!isDestroying.get()) {
                texture.setDefaultBufferSize(this.textureWidth, this.textureHeight);
            }
        } catch (Exception e) {
            Log(e.toString());
        }
    }

    public Canvas GetCanvas() {
        if (!isDestroying.get() && surface != null && surface.isValid()) {
            // A null dirty rectangle locks the whole surface.
            return surface.lockCanvas(null);
        }
        // Callers get null when destroyed or the surface is invalid, and must then skip drawing.
        return null;
    }

    public void UnlockAndPostCanvas(Canvas canvas) {
        if (!isDestroying.get() && canvas != null && surface != null && surface.isValid()) {
            surface.unlockCanvasAndPost(canvas);
        }
    }

    public int getWidth() { return textureWidth; }
    public int getHeight() { return textureHeight; }
    public native void NotifyFrameAvailable();
    public native void Log(String str);
}
