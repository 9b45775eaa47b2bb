/*
 * Stand-in for sardine-android (com.thegrizzlylabs.sardineandroid), a WebDAV client that can't be
 * had here: only the members WebDav calls, with the library's names. OkHttpSardine does the work
 * over okhttp.
 */
package com.thegrizzlylabs.sardineandroid;

import java.io.IOException;
import java.util.List;

public interface Sardine {

    /**
     * Credentials for every later request: sent with each request when isPreemptive, otherwise
     * only in answer to a 401.
     */
    void setCredentials(String username, String password, boolean isPreemptive);

    /** The resources at url and one level below it (PROPFIND, Depth 1, all properties). */
    List<DavResource> list(String url) throws IOException;

    /**
     * PROPFIND with the given Depth (-1 for infinity). allProp false asks only for property
     * names, so the resources carry little more than their href.
     */
    List<DavResource> list(String url, int depth, boolean allProp) throws IOException;

    /** HEAD: true on 2xx, false on 404; any other answer throws. */
    boolean exists(String url) throws IOException;
}
