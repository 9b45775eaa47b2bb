/*
 * Handles a jump request from the script side. A link with scheme "ad" whose last path segment is
 * "jump", or any link sent with isJumpDirectly set to 1, is split into query parameters and then
 * opened as a web page or dispatched as a route. Other links open in the web page activity only
 * when their scheme is http or https.
 */
package com.evmeto.module.bridge;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import cn.dalroro.university.lib.launch.ExternalLaunchDispatcher;
import cn.dalroro.university.lib.launch.UriParseUtil;

import com.evmeto.bridge.BridgeHandler;
import com.evmeto.bridge.DYBridgeCallback;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

import java.util.Map;

import tv.douyu.view.activity.webview.H5WebActivity;

public class Search extends BridgeHandler {

    public static PatchRedirect patch$Redirect;

    /**
     * 跳转到目标地址
     *
     * @param param    {jumpUrl:string,isJumpDirectly:number}
     * @param callback
     */
    public static void schemeJump(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 783, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        String jumpUrl = (String) param.get("jumpUrl");
        // Optional flag; only the value 1 forces the route branch.
        Integer isJumpDirectly = (Integer) param.get("isJumpDirectly");
        final Uri jumpUri = Uri.parse(jumpUrl);
        if (("ad".equals(jumpUri.getScheme()) && "jump".equals(jumpUri.getLastPathSegment()))
                || (isJumpDirectly != null && isJumpDirectly.intValue() == 1)) {
            // All query parameters go to the dispatcher as a map, with "route" among them.
            Map<String, String> params = UriParseUtil.Companion.parseQueryParams(jumpUrl);//获取全部路由参数
            String intentRoute = params.get("route");
            // Without a route, the link opens as a web page. With a route, it is dispatched only
            // when context is an Activity, and otherwise nothing happens.
            if (intentRoute == null || context == null || jumpUrl == null) {
                // 跳转H5界面
                H5WebActivity.start(context, jumpUrl);
            } else if (context instanceof Activity) {
                // 按路由跳转
                new ExternalLaunchDispatcher().dispatchMap((Activity) context, false, params);
            }
        } else if ("http".equals(jumpUri.getScheme()) || "https".equals(jumpUri.getScheme())) {

            // 跳转H5界面
            H5WebActivity.start(context, jumpUrl);
        }
    }
}
