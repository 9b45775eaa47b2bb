/*
 * A Retrofit interface: the @Url argument replaces the base URL, so each call goes to the full
 * address passed in.
 */
package com.evmeto.lib.dylog.upload;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The log server's API; each call takes its full URL.
 */
public interface DYLogApi {

    @GET
    Call<ResponseBody> fetchConfig(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Both uploads send the map's parts plus one file part as a multipart POST and return the raw
     * body for the caller to parse.
     */
    @Multipart
    @POST
    Call<ResponseBody> uploadLog(@Url String url, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    @Multipart
    @POST
    Call<ResponseBody> uploadAttach(@Url String url, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);
}
