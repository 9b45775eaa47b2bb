/*
 * Loads media requests and drives which loaded response plays. load looks up the disk cache by the
 * URL's key: a hit is delivered at once, and a miss runs a DownLoadJob whose callbacks are posted
 * to the main thread. deliver notifies the request's listeners and adds a PlayerResponse to the
 * shared MemoryCache. The engine is registered as that cache's list-add listener and as the
 * singleton player's change listener, and its callbacks move the cache's current response forward,
 * switch PlayerView visibility, and start or stop playback. The last scroll position (viewX,
 * viewY) and the allowCached flag are kept between calls so that Util.shouldPlay can decide
 * whether the next response may take over.
 */
package com.evmeto.tribe.lib.mp4.load;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.tribe.lib.mp4.GifPlayerImp;
import com.evmeto.tribe.lib.mp4.cache.DiskCache;
import com.evmeto.tribe.lib.mp4.cache.DiskCacheAdapter;
import com.evmeto.tribe.lib.mp4.cache.MemoryCache;
import com.evmeto.tribe.lib.mp4.load.download.DownLoadJob;
import com.evmeto.tribe.lib.mp4.util.Util;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class Engine implements MemoryCache.OnListAddListener, GifPlayerImp.OnPlayChangeListener {
    public static PatchRedirect patchRedirect;
    public final LazyDiskCacheProvider diskCacheProvider;
    public final MemoryCache memoryCache;
    /**
     * Both stay -1 until onPositionChanged stores a real position; onEnd and onError pass them to
     * Util.shouldPlay.
     */
    public int viewX = -1;
    public int viewY = -1;
    /**
     * Passed to Util.shouldPlay from onEnd and onError; every onPositionChanged resets it to
     * false, and only setAllowCached can set it to true again.
     */
    public boolean allowCached;

    public Engine(DiskCache.Factory factory, MemoryCache memoryCache) {
        // The disk cache is built on first use, not here, and this provider is also handed to each
        // DownLoadJob, so downloads and lookups share one cache instance.
        this.diskCacheProvider = new LazyDiskCacheProvider(factory);
        this.memoryCache = memoryCache;
        memoryCache.setOnListAddListener(this);
        GifPlayerImp.getInstance().setListener(this);
    }


    /**
     * Listeners get onLoadSuccess before the response reaches the memory cache, so they run before
     * anything the cache's add listener starts; a null listener list or null entries are skipped.
     */
    private void deliver(Request request, File resource, Context context) {
        if (PatchProxy.proxy(new Object[]{request, resource, context}, this, patchRedirect, false, 897, new Class[]{Request.class, File.class, Context.class}, Void.TYPE).isSupport) {
            return;
        }
        PlayerResponse response = new PlayerResponse(request, resource, context);
        if (request.getListeners() != null) {
            for (RequestListener listener : request.getListeners()) {
                if (listener != null) {
                    listener.onLoadSuccess();
                }
            }
        }
        memoryCache.add(response);
    }

    /**
     * Bound to the main looper so that download callbacks, which may arrive on a worker thread,
     * run deliver and notifyFailed on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The exception is not passed on; listeners only learn that the load failed.
     */
    private void notifyFailed(Request request, Exception e) {
        if (PatchProxy.proxy(new Object[]{request, e}, this, patchRedirect, false, 898, new Class[]{Request.class, Exception.class}, Void.TYPE).isSupport) {
            return;
        }
        if (request.getListeners() != null) {
            for (RequestListener listener : request.getListeners()) {
                if (listener != null) {
                    listener.onLoadFailed();
                }
            }
        }
    }

    /**
     * The response becomes current only while the player is idle, so a response added during
     * playback does not take over current; play is still called for it in both cases.
     */
    @Override
    public void onResponseShown(PlayerResponse response) {
        if (PatchProxy.proxy(new Object[]{response}, this, patchRedirect, false, 899, new Class[]{PlayerResponse.class}, Void.TYPE).isSupport) {
            return;
        }
        if (GifPlayerImp.getInstance().isIdle()) {
            memoryCache.setCurrent(response);
        }
        GifPlayerImp.getInstance().play(response);
    }

    @Override
    public void onEnd() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 900, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Captured before any advance so that its view can be hidden once the current response has
        // moved on.
        PlayerResponse response = memoryCache.getCurrent();
        if (response == null) {
            return;
        }
        // Advances when the next response passes shouldPlay at the stored position, or else when
        // the current view is still visible; if neither holds, current stays put and nothing new
        // plays.
        if (Util.shouldPlay(memoryCache.getNext(memoryCache.getCurrent()), viewX, viewY, allowCached)) {
            GifPlayerImp.getInstance().play(memoryCache.moveToNext());
        } else if (Util.isViewVisible(memoryCache.getCurrent().getRequest().getPlayerView())) {
            GifPlayerImp.getInstance().play(memoryCache.moveToNext());
        }
        // Only a response that is no longer current is hidden, so a view that plays again after
        // the advance keeps its visibility.
        if (response != memoryCache.getCurrent()) {
            response.getRequest().getPlayerView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 901, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        PlayerResponse current = memoryCache.getCurrent();
        if (current != null) {
            current.getRequest().getPlayerView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 902, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        PlayerResponse current = memoryCache.getCurrent();
        if (current != null) {
            current.getRequest().getPlayerView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onError() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 903, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Both the disk and memory copies are dropped, so a later load for the same URL downloads
        // the file again instead of replaying the failing one.
        PlayerResponse response = memoryCache.getCurrent();
        if (response != null) {
            response.getRequest().getPlayerView().setVisibility(View.INVISIBLE);
            //播放报错了，删除缓存文件
            DiskCache diskCache = diskCacheProvider.getDiskCache();
            diskCache.delete(Key.keyFor(response.getRequest().getDataSource().getUrl()));
        }
        // Called even when there was no current response; the next candidate is then looked up
        // relative to the removed response.
        memoryCache.remove(response);
        if (Util.shouldPlay(memoryCache.getNext(response), viewX, viewY, allowCached)) {
            GifPlayerImp.getInstance().play(memoryCache.moveToNext());
        }
    }

    /**
     * Must be called with a request whose data source has a URL. A cache hit is delivered
     * synchronously on the calling thread, while a miss completes later on the main thread through
     * mainHandler.
     */
    public void load(final Request request, final Context context) {
        if (PatchProxy.proxy(new Object[]{request, context}, this, patchRedirect, false, 896, new Class[]{Request.class, Context.class}, Void.TYPE).isSupport) {
            return;
        }
        DiskCache diskCache = diskCacheProvider.getDiskCache();

        String key = Key.keyFor(request.getDataSource().getUrl());
        File result = diskCache.get(key);

        //是否是本地文件
        if (result != null) {
            deliver(request, result, context);
            return;
        }

        // The job receives the same lazy provider, so it writes into the same disk cache that this
        // lookup read; its success and failure both go through the static main-thread bridges
        // below.
        RequestService.execute(new DownLoadJob(request, diskCacheProvider, new DownLoadJob.DownloadCallback() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onSuccess(final File cacheFile) {
                if (PatchProxy.proxy(new Object[]{cacheFile}, this, patchRedirect, false, 883, new Class[]{File.class}, Void.TYPE).isSupport) {
                    return;
                }
                getMainHandler(Engine.this).post(new Runnable() {
                    public static PatchRedirect patchRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 809, new Class[0], Void.TYPE).isSupport) {
                            return;
                        }
                        deliverOnMain(Engine.this, request, cacheFile, context);
                    }
                });
            }

            @Override
            public void onFailure(final Exception e) {
                if (PatchProxy.proxy(new Object[]{e}, this, patchRedirect, false, 884, new Class[]{Exception.class}, Void.TYPE).isSupport) {
                    return;
                }
                getMainHandler(Engine.this).post(new Runnable() {
                    public static PatchRedirect patchRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 857, new Class[0], Void.TYPE).isSupport) {
                            return;
                        }
                        notifyFailureOnMain(Engine.this, request, e);
                    }
                });
            }
        }));
    }


    /**
     * Nothing is removed here: the current view is hidden and, within the current response's
     * Context, a response whose position group equals row and whose index equals col becomes
     * current. The loop does not break, so the last match wins, and playback is not started.
     */
    public void removeMatchingAt(int row, int col) {
        if (PatchProxy.proxy(new Object[]{new Integer(row), new Integer(col)}, this, patchRedirect, false, 906, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        if (memoryCache.getCurrent() == null) return;
        Context context = memoryCache.getCurrent().getContext();
        memoryCache.getCurrent().getRequest().getPlayerView().setVisibility(View.INVISIBLE);
        for (PlayerResponse response : memoryCache.getResponses()) {
            if (context == response.getContext() && row == response.getRequest().getDataSource().getPosition().getGroup() && col == response.getRequest().getDataSource().getPosition().getIndex())
                memoryCache.setCurrent(response);
        }
    }

    /**
     * Nothing is removed here either: among the responses sharing the current response's Context,
     * the first one whose position group equals id becomes current and plays after stop2 halts the
     * player. It returns early when there is no current response or no match.
     */
    public void removeById(int id) {
        if (PatchProxy.proxy(new Object[]{new Integer(id)}, this, patchRedirect, false, 905, new Class[]{Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        List<PlayerResponse> matches = new LinkedList<>();
        if (memoryCache.getCurrent() == null) return;
        Context context = memoryCache.getCurrent().getContext();
        for (PlayerResponse response : memoryCache.getResponses()) {
            if (context == response.getContext() && id == response.getRequest().getDataSource().getPosition().getGroup())
                matches.add(response);
        }
        if (matches.isEmpty()) return;
        PlayerResponse response = matches.get(0);
        GifPlayerImp.getInstance().stop2();
        memoryCache.setCurrent(response);
        GifPlayerImp.getInstance().play(memoryCache.getCurrent());
    }


    /**
     * 当前正在播放的item，划出屏幕之后，那么直接停止掉就行
     */
    public void onPositionChanged(int x, int y) {
        if (PatchProxy.proxy(new Object[]{new Integer(x), new Integer(y)}, this, patchRedirect, false, 904, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // Every position change resets allowCached to false, so cached responses have to be
        // allowed again with setAllowCached.
        this.viewX = x;
        this.viewY = y;
        allowCached = false;
        PlayerResponse playerResponse = memoryCache.getCurrent();
        // A current response whose Activity is finishing or destroyed is removed from the cache
        // and no longer counts as current for the checks below.
        if (playerResponse != null && playerResponse.getContext() instanceof Activity) {
            Activity activity = (Activity) playerResponse.getContext();
            if (activity.isFinishing() || activity.isDestroyed()) {
                memoryCache.remove(playerResponse);
                memoryCache.setCurrent(null);
                playerResponse = null;
            }
        }
        // Advances only when the next response passes shouldPlay and the current view has gone out
        // of sight; if the next passes but the current view is still visible, nothing changes.
        if (Util.shouldPlay(memoryCache.getNext(playerResponse), x, y, false)) {
            if (!Util.isViewVisible(playerResponse.getRequest().getPlayerView())) {
                GifPlayerImp.getInstance().stop2();
                GifPlayerImp.getInstance().play(memoryCache.moveToNext());
            }
        } else {
            // Otherwise the first response in range of (x, y) becomes current and plays, and the
            // method returns, so later responses in range are ignored.
            for (PlayerResponse response : memoryCache.getResponses()) {
                if (Util.isInRange(response, x, y)) {
                    GifPlayerImp.getInstance().stop2();
                    memoryCache.setCurrent(response);
                    GifPlayerImp.getInstance().play(memoryCache.getCurrent());
                    return;
                }
            }
            // When no response is in range, the current one keeps playing while its view is
            // visible; otherwise the player stops and moves to the next response.
            if (playerResponse != null) {
                if (Util.isViewVisible(playerResponse.getRequest().getPlayerView())) {
                    GifPlayerImp.getInstance().play(playerResponse);
                } else {
                    GifPlayerImp.getInstance().stop2();
                    PlayerResponse item = memoryCache.moveToNext();
                    GifPlayerImp.getInstance().play(item);
                }
            }
        }
    }


    public void setAllowCached(boolean allowCached) {
        this.allowCached = allowCached;
    }

    /**
     * Double-checked lazy initialisation: the volatile field makes the built cache visible to
     * other threads, and the factory is called only while the field is still null under the lock.
     * A factory that returns null is replaced by a DiskCacheAdapter, so after the first call the
     * field is never null.
     */
    public static class LazyDiskCacheProvider implements DownLoadJob.DiskCacheProvider {
        public static PatchRedirect patchRedirect;
        public final DiskCache.Factory factory;
        public volatile DiskCache diskCache;

        public LazyDiskCacheProvider(DiskCache.Factory factory) {
            this.factory = factory;
        }

        @Override
        public DiskCache getDiskCache() {
            PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 801, new Class[0], DiskCache.class);
            if (patchProxyResult.isSupport) {
                return (DiskCache) patchProxyResult.result;
            }
            if (diskCache == null) {
                synchronized (this) {
                    if (diskCache == null) {
                        diskCache = factory.build();
                    }
                    if (diskCache == null) {
                        diskCache = new DiskCacheAdapter();
                    }
                }
            }
            return diskCache;
        }
    }

    /**
     * Static entry point used by the download callback's main-thread runnable to reach the private
     * deliver.
     */
    public static void deliverOnMain(final Engine engine, final Request request, File cacheFile, Context context) {
        if (PatchProxy.proxy(new Object[]{engine, request, cacheFile, context}, null, patchRedirect, true, 907, new Class[]{Engine.class, Request.class, File.class, Context.class}, Void.TYPE).isSupport) {
            return;
        }
        engine.deliver(request, cacheFile, context);
    }

    public static Handler getMainHandler(Engine engine) {
        return engine.mainHandler;
    }

    /**
     * Static bridge to the private notifyFailed, used from the posted failure runnable.
     */
    public static void notifyFailureOnMain(final Engine engine, final Request request, Exception e) {
        if (PatchProxy.proxy(new Object[]{engine, request, e}, null, patchRedirect, true, 908, new Class[]{Engine.class, Request.class, Exception.class}, Void.TYPE).isSupport) {
            return;
        }
        engine.notifyFailed(request, e);
    }

}
