/*
 * Builds requests step by step: RequestManager.load creates a builder holding the data source,
 * addListener collects listeners, and into(PlayerView) makes the Request and passes it to the
 * Engine taken from tribeGif, together with the builder's Context. load and addListener return the
 * same builder so calls can be chained, and into has to come last because it reads the state the
 * other calls set.
 */
package com.evmeto.tribe.lib.mp4.load;

import android.content.Context;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.tribe.lib.mp4.DataSource;
import com.evmeto.tribe.lib.mp4.TribeGif;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：创建request
 */

public class RequestBuilder {
    public static PatchRedirect patchRedirect;
    public final Context context;
    public final RequestManager requestManager;
    public final TribeGif tribeGif;
    /**
     * Set by load; while it is null, into does nothing.
     */
    public DataSource dataSource;
    /**
     * Stays null until the first non-null listener is added, and Request.create then receives
     * null.
     */
    public List<RequestListener> listeners;

    public RequestBuilder(TribeGif tribeGif, RequestManager requestManager, Context context) {
        this.tribeGif = tribeGif;
        this.requestManager = requestManager;
        this.context = context;
    }

    /**
     * Can be called again with another view; each call builds a new Request that shares this
     * builder's listener list.
     */
    public void into(PlayerView playerView) {
        if (PatchProxy.proxy(new Object[]{playerView}, this, patchRedirect, false, 796, new Class[]{PlayerView.class}, Void.TYPE).isSupport) {
            return;
        }

        // With no data source, nothing is loaded and no listener is told anything.
        if (dataSource == null) return;

        Request request = obtainRequest(dataSource, playerView);
        //接下来就是加载数据源了
        tribeGif.getGifContext().getEngine().load(request, context);
    }

    private Request obtainRequest(DataSource dataSource, PlayerView playerView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{dataSource, playerView}, this, patchRedirect, false, 797, new Class[]{DataSource.class, PlayerView.class}, Request.class);
        if (patchProxyResult.isSupport) {
            return (Request) patchProxyResult.result;
        }
        return createRequest(dataSource, playerView);
    }

    /**
     * A null listener is ignored, so the list is created lazily and holds only non-null entries.
     */
    public RequestBuilder addListener(RequestListener requestListener) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{requestListener}, this, patchRedirect, false, 798, new Class[]{RequestListener.class}, RequestBuilder.class);
        if (patchProxyResult.isSupport) {
            return (RequestBuilder) patchProxyResult.result;
        }
        if (requestListener != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            listeners.add(requestListener);
        }

        return this;
    }

    /**
     * Replaces any earlier data source without any checks; null is accepted and turns a later into
     * call into a no-op.
     */
    public RequestBuilder load(DataSource dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    /**
     * Passes the builder's own listener list by reference rather than a copy.
     */
    public Request createRequest(DataSource dataSource, PlayerView playerView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{dataSource, playerView}, this, patchRedirect, false, 799, new Class[]{DataSource.class, PlayerView.class}, Request.class);
        if (patchProxyResult.isSupport) {
            return (Request) patchProxyResult.result;
        }
        return Request.create(dataSource, playerView, listeners);
    }
}
