/*
 * Stand-in for com.danikula:videocache (AndroidVideoCache) HttpProxyCacheServer, which is not
 * served here. The real one runs a local HTTP proxy that streams a URL and caches it on disk; a
 * working caching proxy is too much for a stand-in, so this plainest form caches nothing and
 * getProxyUrl returns the original URL, which the player then streams directly.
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
