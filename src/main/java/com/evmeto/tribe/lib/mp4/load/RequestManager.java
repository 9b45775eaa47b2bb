/*
 * Creates request builders for one Context and pauses or resumes playback as that Context's
 * lifecycle changes. The manager registers itself with the Lifecycle on the main thread, posting
 * the registration when it is built on a background thread. onPause saves the memory cache's
 * current response and stops the player, onStart makes the saved response current and plays it
 * again, and onDestroy unregisters and clears memory for the Context.
 */
package com.evmeto.tribe.lib.mp4.load;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.tribe.lib.mp4.DataSource;
import com.evmeto.tribe.lib.mp4.GifPlayerImp;
import com.evmeto.tribe.lib.mp4.TribeGif;
import com.evmeto.tribe.lib.mp4.manager.Lifecycle;
import com.evmeto.tribe.lib.mp4.manager.LifecycleListener;
import com.evmeto.tribe.lib.mp4.util.Util;

/**
 * 功能：获取请求
 */
public class RequestManager implements LifecycleListener {

    public static PatchRedirect patchRedirect;
    public final Lifecycle lifecycle;
    public final TribeGif tribeGif;
    public final Context context;

    /**
     * Saved by onPause and used by onStart; it is never cleared, so each later start plays the
     * same saved response until another pause replaces it.
     */
    public PlayerResponse pausedResponse;

    /**
     * Bound to the main looper so that the lifecycle registration always runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Kept in a field so that onDestroy can cancel a registration that is still waiting in the
     * queue.
     */
    public final Runnable addListenerRunnable = new Runnable() {
        public static PatchRedirect patchRedirect;

        @Override
        public void run() {
            if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 928, new Class[0], Void.TYPE).isSupport) {
                return;
            }
            lifecycle.addListener(RequestManager.this);
        }
    };

    public RequestManager(@NonNull TribeGif tribeGif, @NonNull Lifecycle lifecycleProvider, @NonNull Context context) {
        this.tribeGif = tribeGif;
        this.context = context;
        lifecycle = lifecycleProvider;
        // Off the main thread the registration is posted and happens later; on the main thread it
        // happens right away.
        if (Util.isOnBackgroundThread()) {
            handler.post(addListenerRunnable);
        } else {
            lifecycle.addListener(this);
        }
    }


    /**
     * Each call returns a new builder bound to this manager and its Context, with the data source
     * already set.
     */
    public RequestBuilder load(DataSource dataSource) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{dataSource}, this, patchRedirect, false, 909, new Class[]{DataSource.class}, RequestBuilder.class);
        if (patchProxyResult.isSupport) {
            return (RequestBuilder) patchProxyResult.result;
        }
        return new RequestBuilder(tribeGif, this, context)
                .load(dataSource);
    }


    @Override
    public void onStart() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 910, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Without a saved response, for example before any pause, nothing is resumed.
        if (pausedResponse == null) return;
        tribeGif.getMemoryCache().setCurrent(pausedResponse);
        GifPlayerImp.getInstance().play(pausedResponse);
    }

    @Override
    public void onPause() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 911, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // May save null when nothing is current, and onStart then does nothing.
        pausedResponse = tribeGif.getMemoryCache().getCurrent();
        GifPlayerImp.getInstance().stop2();
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 912, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // The posted registration is removed as well, so a manager destroyed before its runnable
        // ran is never registered afterwards.
        lifecycle.removeListener(this);
        handler.removeCallbacks(addListenerRunnable);
        tribeGif.clearMemory(context);
    }
}
