/*
 * Navigation entry point for the front end, which dispatches page requests by path using static
 * tables that start empty. push checks nativePageList first and launches the activity named in
 * activityClassMap. It silently accepts paths in flutterPageList or singlePageList, hands
 * rnPageList paths to rn with the same params, and rejects all other paths. pop and popN trigger
 * one back press on an Activity context. h5 opens H5WebActivity with a full or domain-relative
 * address, and setDragBackForbidden reads a 0/1 flag.
 */
package com.dalroro.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalroro.sdk.bridge.utils.IntentUtils;
import com.dalroro.sdk.bridge.utils.MapUtils;
import com.evmeto.bridge.BridgeHandler;
import com.evmeto.bridge.DYBridgeCallback;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.tribe.lib.util.activitylauncher.ActivityLauncher;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import tv.douyu.view.activity.webview.H5WebActivity;

public class Router extends BridgeHandler {

    /**
     * These are empty immutable defaults; until the fields are replaced with real tables, push
     * reports every path as invalid.
     */
    public static List<String> nativePageList = Collections.emptyList();
    /**
     * Maps a native path to the fully qualified activity class name set on the Intent.
     */
    public static Map<String, String> activityClassMap = Collections.emptyMap();
    public static List<String> flutterPageList = Collections.emptyList();
    public static List<String> singlePageList = Collections.emptyList();
    public static List<String> rnPageList = Collections.emptyList();

    /**
     * 所有的导航类，入口进行收归
     *
     * @param context  合法的系统context
     * @param params   参数，path必填，params为native页面需要的参数
     * @param callback 回调
     */
    public static void push(Context context, Map params, DYBridgeCallback callback) {
        String path;
        Map pageParams;
        path = (String) params.get("path");
        pageParams = (Map) params.get("params");
        if (TextUtils.isEmpty(path)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "path");
        } else {
            // The order of checks decides precedence: a path present in both nativePageList and
            // another list always opens as native.
            if (nativePageList.contains(path)) {//native页面
                String activityCls = activityClassMap.get(path);
                Intent intent = new Intent();
                // The class is resolved inside the caller's own package, so only activities of
                // this app are targeted.
                intent.setClassName(context.getPackageName(), activityCls);
                IntentUtils.putExtras(pageParams, intent);
                if (context instanceof Activity) {
                    // With an Activity context, the launch goes through ActivityLauncher with
                    // request code 0 and a result callback that ignores the result.
                    ActivityLauncher.init((Activity) context).startActivityForResult(intent, 0, new ActivityLauncher.Callback() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {

                        }
                    });
                } else {
                    context.startActivity(intent);
                }
            } else if (flutterPageList.contains(path) || singlePageList.contains(path)) {
                // flutter页面与单页面不做处理
            } else if (rnPageList.contains(path)) {
                // The full params map is forwarded, so rn reads "screen" and "extra" from the same
                // top-level map that carried "path".
                rn(context, params, callback);
            } else {
                // Unknown paths get ERROR_ACTIVE_INTERVAL and a message pointing at the
                // ModuleBridge json configuration.
                callback.onError(DYBridgeCallback.ERROR_ACTIVE_INTERVAL, "无效路径，请检查ModuleBridge中的json配置");
            }
        }

    }

    public static void didShow(Context context, Map params, DYBridgeCallback callback) {
    }

    public static void didHide(Context context, Map params, DYBridgeCallback callback) {

    }

    /**
     * 弹出1个页面
     *
     * @param context  合法的系统context
     * @param params   参数
     * @param callback 回调
     */
    public static void pop(Context context, Map params, DYBridgeCallback callback) {
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
        // The callback is answered with null whether or not a back press happened, for example
        // when the context is not an Activity.
        callback.onResult(null);
    }

    /**
     * 返回上一页面
     *
     * @param context  合法的系统context
     * @param params   参数
     * @param callback 回调
     */
    @SuppressWarnings("ALL")
    public static void popN(Context context, Map params, DYBridgeCallback callback) {
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
        // Like pop, this performs a single back press per call and then answers null.
        callback.onResult(null);
    }

    /**
     * 唤起H5页面
     * <p>
     * url 和 uri 二者必传一个，如果两个参数都存在，url将起作用；
     * 传uri时会拼接上h5域名后跳转
     *
     * @param context  合法的系统context
     * @param params   参数
     * @param callback 回调
     */
    @SuppressWarnings("ALL")
    public static void h5(Context context, Map params, DYBridgeCallback callback) {

        // A key that is present but holds a null value counts as absent here.
        if (params.get("url") == null && params.get("uri") == null) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "url and uri");
        } else {

            // When both keys are sent, url wins and uri is ignored.
            if (params.get("url") != null) {
                String url = (String) params.get("url");
                H5WebActivity.start(context, url);
            } else if (params.get("uri") != null) {
                String uri = (String) params.get("uri");
                // The relative uri is joined to the billboard domain with one slash, so uri
                // "act/index" becomes billboardUrl + "/act/index".
                String url = Uri.parse(DYHostAPI.billboardUrl + "/" + uri).toString();
                H5WebActivity.start(context, url);
            }

            callback.onResult(null);
        }
    }

    /**
     * 唤起RN页面
     * <p>
     * screen必填，extra为非必填的页面参数
     *
     * @param context  合法的系统context
     * @param params   参数
     * @param callback 回调
     */
    @SuppressWarnings("ALL")
    public static void rn(Context context, Map params, DYBridgeCallback callback) {
        // The null check must come first because String.valueOf(null) yields the non-empty text
        // "null"; an empty string still fails the second test.
        if (params.get("screen") == null || TextUtils.isEmpty(String.valueOf(params.get("screen")))) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "screen");
        } else {
            Map map = (Map) params.get("extra");
            final Bundle launchOptions = new Bundle();
            if (map != null) {
                for (Object key : map.keySet()) {
                    // Keys and values are stringified, so an extra of {"id": 3} becomes the string
                    // entry "id" with value "3".
                    launchOptions.putString(String.valueOf(key), String.valueOf(map.get(key)));
                }
            }
            callback.onResult(null);
        }
    }

    /**
     * 关闭页面右滑返回
     *
     * @param context  合法的系统context
     * @param params   参数，forbidden 为 0 或 1
     * @param callback 回调
     */
    @SuppressWarnings("ALL")
    public static void setDragBackForbidden(Context context, Map params, DYBridgeCallback callback) {
        boolean forbidden = false;
        // Comparing the string form accepts both the string "1" and the number 1; any other value,
        // including an absent key, leaves forbidden false.
        if (TextUtils.equals(String.valueOf(params.get("forbidden")), "1")) {
            forbidden = true;
        }
        MapUtils.getString("pageId", params);

        // TODO: 具体实现还没实现
    }
}
