/*
 * Retrofit service whose calls each take the whole request URL at call time through @Url and emit
 * the raw response body as a String Observable. The GET calls send a query map; the POST calls
 * form-encode one map as fields and put another in the query. The header variants also add every
 * entry of a header map as a request header.
 */
package com.dalroro.sdk.bridge.net;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.sdk.net.annotations.Code;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Retrofit service for front-end requests to arbitrary URLs.
 *
 * @see FrontEndNetWorkUtils
 */
public interface FrontEndApi {

    /**
     * Only call whose query map is typed String to String, not String to Object.
     */
    @Code("no_code")
    @GET
    Observable<String> getWithQuery(@Url String url, @QueryMap Map<String, String> map);

    @Code("no_code")
    @FormUrlEncoded
    @POST
    Observable<String> postForm(@Url String url, @QueryMap Map<String, Object> map, @FieldMap Map<String, Object> map2);

    @Code("no_code")
    @GET
    Observable<String> getWithHeaders(@Url String url, @QueryMap Map<String, Object> map, @HeaderMap Map<String, Object> map2);

    @Code("no_code")
    @FormUrlEncoded
    @POST
    Observable<String> postFormWithHeaders(@Url String url, @QueryMap Map<String, Object> map, @FieldMap Map<String, Object> map2, @HeaderMap Map<String, Object> map3);


    /* 补丁 */
    PatchRedirect patchRedirect = null;
}
