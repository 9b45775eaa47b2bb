package com.android.lh.dlna.dmc;

/**
 * What is cast to a renderer: the media's URL.
 */
public class CastObject {

    public final String url;

    private CastObject(String url) {
        this.url = url;
    }

    public static CastObject newInstance(String url) {
        return new CastObject(url);
    }
}
