/*
 * Lazily builds one process-wide object that holds a RequestManagerRetriever, a TribeGifContext
 * wrapping a context and an Engine, and a MemoryCache. getInstance uses double-checked locking on
 * the class and builds through initialize and buildInstance, which hand the application context to
 * TribeGifBuilder. getRequestManager goes through the instance to its retriever to get a
 * RequestManager for an Activity. The instance methods keep no state of their own. They forward to
 * the engine inside gifContext or to the memory cache. Most methods first call PatchProxy.proxy
 * and return its result when isSupport is set.
 */
package com.evmeto.tribe.lib.mp4;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.tribe.lib.mp4.cache.MemoryCache;
import com.evmeto.tribe.lib.mp4.load.Engine;
import com.evmeto.tribe.lib.mp4.load.RequestManager;
import com.evmeto.tribe.lib.mp4.manager.RequestManagerRetriever;

public class TribeGif {

    public static PatchRedirect patchRedirect;

    public final RequestManagerRetriever requestManagerRetriever;

    public final TribeGifContext gifContext;

    public final MemoryCache memoryCache;

    /**
     * volatile so a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    public static volatile TribeGif instance;

    /**
     * Set only while initialize is running buildInstance. initialize takes no lock itself, and the
     * class lock is held only when it is reached through getInstance.
     */
    public static volatile boolean initializing;

    public TribeGif(Context context, RequestManagerRetriever requestManagerRetriever, Engine engine, MemoryCache glideMemoryCache) {
        this.requestManagerRetriever = requestManagerRetriever;
        // When built via buildInstance, this context is the application context.
        gifContext = new TribeGifContext(context, engine);
        this.memoryCache = glideMemoryCache;
    }

    public static void initialize(@NonNull Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, patchRedirect, true, 860, new Class[]{Context.class}, Void.TYPE).isSupport) {
            return;
        }
        if (initializing) {
            // A call made while a build is still running throws instead of starting a second
            // build. A call made after a build has finished builds again and replaces the
            // instance.
            throw new IllegalStateException("is isInitializing");
        }
        initializing = true;
        buildInstance(context);
        initializing = false;
    }

    public static TribeGif getInstance(@NonNull Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, patchRedirect, true, 858, new Class[]{Context.class}, TribeGif.class);
        if (result.isSupport) {
            return (TribeGif) result.result;
        }
        if (instance == null) {
            synchronized (TribeGif.class) {
                // The second check under the lock means that of threads racing past the first
                // check, only the first one builds.
                if (instance == null) {
                    initialize(context);
                }
            }
        }
        return instance;
    }

    public static RequestManagerRetriever getRequestManagerRetriever(@Nullable Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, patchRedirect, true, 863, new Class[]{Context.class}, RequestManagerRetriever.class);
        return result.isSupport ? (RequestManagerRetriever) result.result : getInstance(context).getRetriever();
    }

    public static void buildInstance(@NonNull Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, patchRedirect, true, 861, new Class[]{Context.class}, Void.TYPE).isSupport) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        // Only the application context reaches the builder, so the singleton keeps no reference to
        // an Activity passed in.
        instance = new TribeGifBuilder().build(applicationContext);
    }

    public static RequestManager getRequestManager(Activity activity) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity}, null, patchRedirect, true, 862, new Class[]{Activity.class}, RequestManager.class);
        if (result.isSupport) {
            return (RequestManager) result.result;
        }
        // The activity serves both as the context for getting the singleton and as the key for the
        // retriever lookup.
        return getRequestManagerRetriever(activity).getForActivity(activity);
    }

    public MemoryCache getMemoryCache() {
        return this.memoryCache;
    }

    public RequestManagerRetriever getRetriever() {
        return this.requestManagerRetriever;
    }

    public TribeGifContext getGifContext() {
        return this.gifContext;
    }

    public void setSize(int width, int height) {
        if (PatchProxy.proxy(new Object[]{new Integer(width), new Integer(height)}, this, patchRedirect, false, 866, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // Forwards width and height unchanged to the engine's removeMatchingAt.
        this.gifContext.getEngine().removeMatchingAt(width, height);
    }

    public void setRepeatCount(int repeatCount) {
        if (PatchProxy.proxy(new Object[]{new Integer(repeatCount)}, this, patchRedirect, false, 865, new Class[]{Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // The value is passed as the id argument of the engine's removeById.
        this.gifContext.getEngine().removeById(repeatCount);
    }

    public void setBounds(int width, int height) {
        if (PatchProxy.proxy(new Object[]{new Integer(width), new Integer(height)}, this, patchRedirect, false, 864, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // Forwards width and height unchanged to the engine's onPositionChanged.
        this.gifContext.getEngine().onPositionChanged(width, height);
    }

    public void clearMemory(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 859, new Class[]{Context.class}, Void.TYPE).isSupport) {
            return;
        }
        this.memoryCache.clearMemory(context);
    }

    public void setPaused(boolean paused) {
        if (PatchProxy.proxy(new Object[]{new Byte(paused ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 867, new Class[]{Boolean.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // The flag is passed as is to the engine's setAllowCached.
        this.gifContext.getEngine().setAllowCached(paused);
    }
}
