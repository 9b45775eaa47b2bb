/*
 * Bridge handlers for the front end's network needs. fetchData unpacks a request description from
 * the params map and fills absent parts with defaults. It hands the request to
 * FrontEndNetWorkUtils.sendRequest, then either puts the parsed response under "response" or
 * passes the error code and message through. getNetConfig reports the DYHostAPI run mode and base
 * addresses. getRedirectUrl resolves a short link asynchronously through RequestHelper and answers
 * the callback from its success or failure hook.
 */
package com.dalroro.sdk.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalroro.sdk.bridge.net.FrontEndNetWorkUtils;
import com.dalroro.sdk.bridge.utils.NumberUtil;
import com.evmeto.bridge.BridgeHandler;
import com.evmeto.bridge.DYBridgeCallback;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.net.utils.RequestHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 前端共享api
 */
public class Request extends BridgeHandler {

    /**
     * 前端统一调用此方法
     *
     * @param context
     * @param params
     * @param callback
     */
    public static void fetchData(Context context, Map params, final DYBridgeCallback callback) {
        String host = (String) params.get("host");
        String method = (String) params.get("method");
        Map getParams = (Map) params.get("getParams");
        Map postParams = (Map) params.get("postParams");
        Map headerParams = (Map) params.get("headerParams");
        // Absent query, body and header maps become empty HashMaps, so sendRequest never receives
        // null for these three.
        getParams = getParams == null ? new HashMap() : getParams;
        postParams = postParams == null ? new HashMap() : postParams;
        headerParams = headerParams == null ? new HashMap() : headerParams;
        Integer authType = (Integer) params.get("authType");
        // authType defaults to 0 and is sent as its decimal string, so an absent value goes out as
        // "0".
        authType = authType == null ? 0 : authType;
        String path = (String) params.get("path");
       // host, method and path are passed on without checks, so a null for any of them reaches
       // sendRequest unchanged.
       FrontEndNetWorkUtils.sendRequest(method, String.valueOf(authType),host, path, NumberUtil.formatMap(getParams), postParams, headerParams, new APISubscriber<String>() {
                    @Override
                    public void onNext(String data) {
                        JSONObject result = new JSONObject();
                        // The response text is parsed with fastjson into a Map, so the callback
                        // gets {"response": {...}}; this expects the body to be a JSON object.
                        result.put("response", JSON.parseObject(data, Map.class));
                        callback.onResult(result);
                    }

                    @Override
                    public void onError(int code, String msg, Throwable throwable) {
                        // Any failure the subscriber reports goes to the front end with its own
                        // code and message unchanged.
                        callback.onError(code, msg);
                    }
                });

    }


    /**
     * 获取当前的网络配置
     *
     * @param context
     * @param params
     * @param callback
     */
    public static void getNetConfig(Context context, Map params, DYBridgeCallback callback) {


        JSONObject jsonObject = new JSONObject();
        jsonObject.put("serverType", DYHostAPI.runMode);
        // A trailing slash is appended to both base addresses, so the front end can join relative
        // paths to them directly.
        jsonObject.put("domain", DYHostAPI.stellarApiUrl + "/");
        jsonObject.put("h5Domain", DYHostAPI.billboardUrl + "/");

        callback.onResult(jsonObject);
    }


    /**
     * 将短链接 转换为长连接
     *
     * @param context
     * @param params
     * @param callback
     */
    public static void getRedirectUrl(Context context, Map params, DYBridgeCallback callback) {

        String shortUrl = (String) params.get("url");

        // An empty or absent url is rejected, and the message "url" names the missing field.
        if (TextUtils.isEmpty(shortUrl)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "url");
        } else {

            RequestHelper.resolveRedirectUrl(shortUrl, new RequestHelper.RequestCallBack() {

                @Override
                public void onSuccess(String data) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("value", data);
                    callback.onResult(jsonObject);
                }

                @Override
                public void onFailure() {
                    // The failure hook carries no details, so every resolution failure maps to the
                    // fixed code 10000.
                    callback.onError(10000, "短链转长链失败");
                }
            });
        }

    }
}
