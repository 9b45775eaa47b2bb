/*
 * Holds a static no-op for Renderer.setOperatingRate; its empty body never throws the declared
 * ExoPlaybackException.
 */
package app.player.defaults;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Renderer;

/**
 * Renderer 默认方法的空实现
 */
public final class RendererDefaults {

    public static void $default$setOperatingRate(Renderer renderer, float rate) throws ExoPlaybackException {
    }
}
