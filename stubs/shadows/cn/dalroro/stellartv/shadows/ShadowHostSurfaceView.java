/*
 * The host's part for android.view.SurfaceView under Robolectric: on a device the window system
 * gives each attached SurfaceView a Surface and tells the holder's callbacks (created, changed to
 * the view's size, destroyed on detach). Robolectric's own shadow never does, and its holder's
 * surface is null, so the player view (PlayerEngineView) would never reach play. This one hands
 * out a Surface on a SurfaceTexture, as the window system would; nothing is drawn to a screen.
 */
package cn.dalroro.stellartv.shadows;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.LinkedHashSet;
import java.util.Set;

@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;

    private final HostSurfaceHolder holder = new HostSurfaceHolder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        holder.create(view.getWidth(), view.getHeight());
    }

    @Implementation
    protected void onDetachedFromWindow() {
        holder.destroy();
    }

    /** A holder whose surface exists from attach to detach. */
    static class HostSurfaceHolder implements SurfaceHolder {
        private final Set<Callback> callbacks = new LinkedHashSet<>();
        private int format = android.graphics.PixelFormat.OPAQUE;
        private Surface surface;
        private SurfaceTexture texture;
        private final Rect frame = new Rect();

        void create(int width, int height) {
            if (surface != null) {
                return;
            }
            texture = new SurfaceTexture(false);
            surface = new Surface(texture);
            frame.set(0, 0, width, height);
            for (Callback callback : new LinkedHashSet<>(callbacks)) {
                callback.surfaceCreated(this);
            }
            for (Callback callback : new LinkedHashSet<>(callbacks)) {
                callback.surfaceChanged(this, format, width, height);
            }
        }

        void destroy() {
            if (surface == null) {
                return;
            }
            for (Callback callback : new LinkedHashSet<>(callbacks)) {
                callback.surfaceDestroyed(this);
            }
            surface.release();
            texture.release();
            surface = null;
            texture = null;
        }

        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { this.format = format; }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return null; }
        @Override public Canvas lockCanvas(Rect dirty) { return null; }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return frame; }
        @Override public Surface getSurface() { return surface; }
    }
}
