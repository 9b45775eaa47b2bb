package com.evmeto.sdk.share.net;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The share API (ServiceGenerator service).
 */
public interface ShareApi {

    /**
     * @return the short link for url
     */
    @GET("v1/share/shortUrl")
    Observable<String> getShortUrl(@Query("url") String url);
}
