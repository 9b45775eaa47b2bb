/*
 * Assembles a TribeGif, filling each component not already set with a default: a MemoryCache, an
 * InternalCacheDiskCacheFactory on the given context, and an Engine built from those two. The same
 * memory cache goes to both the engine and TribeGif, so they share it. Fields assigned before
 * build are kept, while a new RequestManagerRetriever is made on every build.
 */
package com.evmeto.tribe.lib.mp4;

import android.content.Context;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.tribe.lib.mp4.cache.DiskCache;
import com.evmeto.tribe.lib.mp4.cache.InternalCacheDiskCacheFactory;
import com.evmeto.tribe.lib.mp4.cache.MemoryCache;
import com.evmeto.tribe.lib.mp4.load.Engine;
import com.evmeto.tribe.lib.mp4.manager.RequestManagerRetriever;

public final class TribeGifBuilder {

    public static PatchRedirect patchRedirect;

    public MemoryCache memoryCache;

    public DiskCache.Factory diskCacheFactory;

    public Engine engine;

    public TribeGif build(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 878, new Class[]{Context.class}, TribeGif.class);
        if (result.isSupport) {
            return (TribeGif) result.result;
        }
        if (memoryCache == null) {
            memoryCache = new MemoryCache();
        }
        if (diskCacheFactory == null) {
            diskCacheFactory = new InternalCacheDiskCacheFactory(context);
        }
        // Created after both caches because it is built from them. A preset engine is used as is,
        // even if it was built with other caches than these fields.
        if (engine == null) {
            engine = new Engine(diskCacheFactory, memoryCache);
        }
        RequestManagerRetriever requestManagerRetriever = new RequestManagerRetriever();
        return new TribeGif(context, requestManagerRetriever, engine, memoryCache);
    }
}
