/*
 * Declares the Retrofit endpoints for sign-in, token upkeep, phone codes and linked third-party
 * accounts, each returning an RxJava Observable. Methods marked @Code(NO_CODE) ask
 * FastJsonConverterFactory for the whole body as a String. Under that converter, the other methods
 * get only "data" and fail with a ServerException on a non-zero "error". A String result receives
 * "data" as text.
 */
package com.evmeto.sdk.user.api;

import com.evmeto.sdk.net.annotations.Code;
import com.evmeto.sdk.user.bean.LoginBean;
import com.evmeto.sdk.user.bean.Member;
import com.evmeto.sdk.user.bean.UserInfo;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The user API (ServiceGenerator service). Every call carries the user API host (Constants.API_HOST)
 * as its "host" parameter.
 */
public interface UserApi {

    @GET("v1/usercenter/userInfo")
    Observable<UserInfo> getUserInfo(@Query("host") String host);

    /**
     * Form-encoded: each map entry becomes one form field, and Retrofit rejects a null key or
     * value in the map.
     */
    @FormUrlEncoded
    @POST("v1/passport/login")
    Observable<LoginBean> login(@Query("host") String host, @FieldMap Map<String, String> params);

    /**
     * Login with a token from elsewhere, such as the one-tap carrier token.
     */
    @FormUrlEncoded
    @POST("v1/passport/tokenLogin")
    Observable<LoginBean> alternateLogin(@Query("host") String host, @FieldMap Map<String, String> params);

    /**
     * Under FastJsonConverterFactory, the String result is "data" as given, turned into JSON text
     * when it is not already a string, or null when the envelope has none.
     */
    @FormUrlEncoded
    @POST("v1/passport/revokeToken")
    Observable<String> revokeToken(@Query("host") String host, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("v1/passport/refreshToken")
    Observable<LoginBean> refreshToken(@Query("host") String host, @FieldMap Map<String, String> params);

    /**
     * Asks for a phone code. The answer is read whole: its "error" may ask for a GeeTest check.
     */
    @Code(Code.NO_CODE)
    @FormUrlEncoded
    @POST("v2/passport/phoneLogin/sendCaptcha")
    Observable<String> getCodeToken(@Query("host") String host, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("v1/passport/phoneLogin/login")
    Observable<LoginBean> loginByCode(@Query("host") String host, @Field("areaCode") String areaCode,
                                      @Field("phone") String phone, @Field("bizType") String bizType,
                                      @Field("phoneCaptcha") String phoneCaptcha, @Field("codeToken") String codeToken);

    /**
     * All seven fields go into one form body; null ones are left out.
     */
    @FormUrlEncoded
    @POST("v1/passport/unionLogin")
    Observable<LoginBean> unionLogin(@Query("host") String host, @Field("accessToken") String accessToken,
                                     @Field("refreshToken") String refreshToken, @Field("unionId") String unionId,
                                     @Field("openId") String openId, @Field("unionType") String unionType,
                                     @Field("appId") String appId, @Field("clientType") String clientType);

    /**
     * Sends a phone code for a bind or change-phone action. The answer is read whole: its "error"
     * may ask for a GeeTest check.
     */
    @Code(Code.NO_CODE)
    @FormUrlEncoded
    @POST
    Observable<String> sendCaptcha(@Url String url, @Query("host") String host, @Field("areaCode") String areaCode,
                                   @Field("phone") String phone, @Field("verType") String verType,
                                   @Field("codeToken") String codeToken, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<String> verifyCaptcha(@Url String url, @Query("host") String host, @Field("areaCode") String areaCode,
                                     @Field("phone") String phone, @Field("phoneCaptcha") String phoneCaptcha,
                                     @Field("codeToken") String codeToken);

    /**
     * Answers with the linked accounts as a Member list parsed from "data".
     */
    @FormUrlEncoded
    @POST("v1/usercenter/bindUnion")
    Observable<List<Member>> bindUnion(@Query("host") String host, @Field("accessToken") String accessToken,
                                       @Field("refreshToken") String refreshToken, @Field("unionId") String unionId,
                                       @Field("openId") String openId, @Field("unionType") String unionType,
                                       @Field("appId") String appId);

    /**
     * A GET that returns the same Member list without changing it.
     */
    @GET("v1/usercenter/bindUnionList")
    Observable<List<Member>> getBindUnionList(@Query("host") String host);

    /**
     * Only unionType names the link to drop; the answer is again the Member list from "data".
     */
    @FormUrlEncoded
    @POST("v1/usercenter/unbindUnion")
    Observable<List<Member>> unbindUnion(@Query("host") String host, @Field("unionType") String unionType);
}
