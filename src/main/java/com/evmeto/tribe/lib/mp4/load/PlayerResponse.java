/*
 * Holds one loaded item for playback: the request, the file it loaded into, and the Context it was
 * loaded for. Engine.deliver creates it and the memory cache holds it. All fields are final and
 * set once in the constructor.
 */
package com.evmeto.tribe.lib.mp4.load;

import android.content.Context;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.io.File;
import java.util.Objects;

public class PlayerResponse {
    public static PatchRedirect patchRedirect;
    public final Context context;
    public final File file;
    public final Request request;

    public PlayerResponse(Request request, File file, Context context) {
        this.request = request;
        this.file = file;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public File getFile() {
        return file;
    }

    public Request getRequest() {
        return request;
    }

    /**
     * Subclasses are never equal because the classes must match exactly. Requests are compared
     * with Request.equals, files by their path string, and contexts by Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{o}, this, patchRedirect, false, 872, new Class[]{Object.class}, Boolean.TYPE);
        if (patchProxyResult.isSupport) {
            return ((Boolean) patchProxyResult.result).booleanValue();
        }
        if (this == o) return true;
        if (o == null || PlayerResponse.class != o.getClass()) return false;
        PlayerResponse that = (PlayerResponse) o;
        return Objects.equals(request, that.request) &&
                file.getPath().equals(that.file.getPath()) &&
                Objects.equals(context, that.context);
    }

    /**
     * A File's hash derives from its path, so two responses with equal paths, requests and
     * contexts get the same hash, which matches equals.
     */
    @Override
    public int hashCode() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 873, new Class[0], Integer.TYPE);
        if (patchProxyResult.isSupport) {
            return ((Integer) patchProxyResult.result).intValue();
        }
        return Objects.hash(request, file, context);
    }

    @Override
    public String toString() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 874, new Class[0], String.class);
        if (patchProxyResult.isSupport) {
            return (String) patchProxyResult.result;
        }
        return "PlayerResponse{" +
                "request=" + request +
                ", file=" + file +
                ", context=" + context +
                '}';
    }
}
