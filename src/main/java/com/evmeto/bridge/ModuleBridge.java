package com.evmeto.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.utils.DYFileUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import tv.douyu.utils.WebUtils;

/**
 * The page's JavaScript interface, registered on a web screen's WebView as {@link #NAME}. The page
 * calls {@code ModuleBridge.call(module, method, paramsJson, callbackId)}; the handler class of the
 * module, named in the asset {@link #CONFIG}, is called on the main thread as
 * {@code method(Context, Map, DYBridgeCallback)}. Each answer goes back to the page as
 * {@code ModuleBridgeCallback.onResult(callbackId, result)} or
 * {@code ModuleBridgeCallback.onError(callbackId, code, msg)}.
 */
public class ModuleBridge {

    public static final String NAME = "ModuleBridge";

    /** The json config: module name → handler class. */
    public static final String CONFIG = "module_bridge.json";

    private final Context context;
    private final WebView webView;
    private final Map<String, String> modules;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ModuleBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        this.modules = JSON.parseObject(DYFileUtils.readTextFile(context, CONFIG), Map.class);
    }

    @JavascriptInterface
    public void call(final String module, final String method, final String params, final String callbackId) {
        final DYBridgeCallback callback = new DYBridgeCallback() {
            @Override
            public void onResult(Object result) {
                reply("onResult(" + JSON.toJSONString(callbackId) + "," + JSON.toJSONString(result) + ")");
            }

            @Override
            public void onError(int code, String msg) {
                reply("onError(" + JSON.toJSONString(callbackId) + "," + code + "," + JSON.toJSONString(msg) + ")");
            }
        };
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Method handler;
                try {
                    handler = Class.forName(modules.get(module)).getMethod(method, Context.class, Map.class, DYBridgeCallback.class);
                } catch (Exception e) {
                    callback.onError(DYBridgeCallback.ERROR_ACTIVE_INTERVAL, "无效路径，请检查ModuleBridge中的json配置");
                    return;
                }
                try {
                    handler.invoke(null, context, TextUtils.isEmpty(params) ? new JSONObject() : JSON.parseObject(params), callback);
                } catch (InvocationTargetException e) {
                    // a handler that throws (a missing or mistyped parameter) answers an error
                    callback.onError(DYBridgeCallback.ERROR_UNKNOWN, String.valueOf(e.getCause()));
                } catch (Exception e) {
                    callback.onError(DYBridgeCallback.ERROR_UNKNOWN, String.valueOf(e));
                }
            }
        });
    }

    private void reply(final String script) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebUtils.loadJavascript(webView, "javascript:ModuleBridgeCallback." + script);
            }
        });
    }
}
