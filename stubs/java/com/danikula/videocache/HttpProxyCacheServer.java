/*
 * Stand-in for AndroidVideoCache's com.danikula.videocache.HttpProxyCacheServer (com.danikula:videocache is not served):
 * the (Context) constructor and getProxyUrl. No local caching proxy runs, so getProxyUrl gives the url itself, as the
 * library does when its proxy can't be reached; the media is then read from the source without caching.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
