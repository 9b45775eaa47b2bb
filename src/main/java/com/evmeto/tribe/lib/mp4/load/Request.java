/*
 * Describes one playback request: the data source to load, the PlayerView to show it in, and the
 * listeners told about the load result. Two requests are equal when their data source and view
 * match; the listeners take no part in equals, hashCode or toString, so requests with different
 * listeners still compare equal.
 */
package com.evmeto.tribe.lib.mp4.load;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.tribe.lib.mp4.DataSource;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;
import java.util.Objects;

public class Request {
    public static PatchRedirect patchRedirect;
    public final DataSource dataSource;
    public final PlayerView playerView;
    /**
     * May be null when no listener was added; Engine checks for null before iterating. The
     * builder's list is stored as given, not copied, so a later addListener on the same builder
     * also reaches this request.
     */
    public final List<RequestListener> listeners;

    public Request(DataSource dataSource, PlayerView playerView, List<RequestListener> listeners) {
        this.dataSource = dataSource;
        this.playerView = playerView;
        this.listeners = listeners;
    }

    /**
     * Static factory used by RequestBuilder.createRequest; it returns the patch proxy's result
     * when that proxy reports support.
     */
    public static Request create(DataSource dataSource, PlayerView playerView, List<RequestListener> listeners) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{dataSource, playerView, listeners}, null, patchRedirect, true, 868, new Class[]{DataSource.class, PlayerView.class, List.class}, Request.class);
        if (patchProxyResult.isSupport) {
            return (Request) patchProxyResult.result;
        }
        return new Request(dataSource, playerView, listeners);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public List<RequestListener> getListeners() {
        return listeners;
    }

    /**
     * Compares only the data source and the player view, with an exact class check, so a request
     * built again for the same source and view equals the earlier one.
     */
    @Override
    public boolean equals(Object o) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{o}, this, patchRedirect, false, 869, new Class[]{Object.class}, Boolean.TYPE);
        if (patchProxyResult.isSupport) {
            return ((Boolean) patchProxyResult.result).booleanValue();
        }
        if (this == o) return true;
        if (o == null || Request.class != o.getClass()) return false;
        Request that = (Request) o;
        return Objects.equals(dataSource, that.dataSource) && Objects.equals(playerView, that.playerView);
    }

    /**
     * Uses the same two fields as equals, so equal requests hash equally no matter what their
     * listeners are.
     */
    @Override
    public int hashCode() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 870, new Class[0], Integer.TYPE);
        if (patchProxyResult.isSupport) {
            return ((Integer) patchProxyResult.result).intValue();
        }
        return Objects.hash(dataSource, playerView);
    }

    @Override
    public String toString() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 871, new Class[0], String.class);
        if (patchProxyResult.isSupport) {
            return (String) patchProxyResult.result;
        }
        return "Request{" +
                "dataSource=" + dataSource +
                ", playerView=" + playerView +
                '}';
    }
}
