/*
 * Lets web page scripts control the hosting web screen: its title, right-side buttons,
 * refresh-after-login flag and closing. Each handler first defers to PatchProxy, then changes the
 * UI only when the Context is an AbstractDYWebActivity. For any other Context the change is
 * skipped, but most handlers still report success. Button handlers keep the bridge callback and
 * answer it on every later click rather than once.
 */
package com.dalroro.sdk.bridge;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evmeto.bridge.BridgeHandler;
import com.evmeto.bridge.DYBridgeCallback;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

import java.util.Map;

import tv.douyu.view.activity.webview.AbstractDYWebActivity;

public class WebView extends BridgeHandler {

    /**
     * Hook consulted by each PatchProxy.proxy call in this class; an isSupport result makes the
     * handler return without running its body.
     */
    public static PatchRedirect patch$Redirect;

    /**
     * 设置标题
     */
    public static void setTitle(Context context, Map params, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 4022, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        String title = (String) params.get("title");
        if (TextUtils.isEmpty(title)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "title");
            return;
        }
        // Outside a web activity the title is ignored, yet success is still reported.
        if (context instanceof AbstractDYWebActivity) {
            ((AbstractDYWebActivity) context).setTitleText2(title);
        }
        callback.onResult(null);
    }

    /**
     * 设置右侧按钮
     */
    public static void setRightButton(final Context context, Map params, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 4023, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // title is not checked, so a missing title is passed through as null.
        String title = (String) params.get("title");

        // Inside a web activity the callback is answered only on each click, so possibly many
        // times or never. Elsewhere it is answered once straight away.
        if (context instanceof AbstractDYWebActivity) {
            ((AbstractDYWebActivity) context).setRightButton(title, new View.OnClickListener() {
                public static PatchRedirect patchRedirect;

                @Override
                public void onClick(View v) {
                    if (PatchProxy.proxy(new Object[]{v}, this, patchRedirect, false, 3986, new Class[]{View.class}, Void.TYPE).isSupport) {
                        return;
                    }
                    callback.onResult(null);
                }
            });
        } else {
            callback.onResult(null);
        }
    }


    public static void setRefreshOnLogin(Context context, Map params, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 4025, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        Boolean refresh = null;
        if (params.get("refresh") != null) {
            // The cast requires a Boolean value. A value sent as a string such as "true" throws
            // ClassCastException instead of producing a parameter error.
            refresh = (Boolean) params.get("refresh");
        } else {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "refresh");
            return;
        }

        if (context instanceof AbstractDYWebActivity) {
            ((AbstractDYWebActivity) context).refreshOnLogin = refresh;
        }
        callback.onResult(null);
    }

    /**
     * 关闭当前页面
     */
    public static void exit(Context context, Map params, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 4026, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // closeActivity runs before the callback is answered.
        if (context instanceof AbstractDYWebActivity) {
            ((AbstractDYWebActivity) context).closeActivity();
        }
        callback.onResult(null);
    }

    /**
     * 绑定右上角的ICON点击事件
     */
    public static void bindRightItems(final Context context, Map params, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 4024, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        String style = (String) params.get("style");
        if (TextUtils.isEmpty(style)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "style");
            return;
        }
        // style is passed to updateRightButtons unchanged, and every click on the resulting items
        // answers the same callback with a null result. Outside a web activity the callback is
        // never answered, unlike the other handlers here.
        if (context instanceof AbstractDYWebActivity) {
            ((AbstractDYWebActivity) context).updateRightButtons(style, new View.OnClickListener() {
                public static PatchRedirect patchRedirect;


                @Override
                public void onClick(View v) {
                    if (PatchProxy.proxy(new Object[]{v}, this, patchRedirect, false, 4044, new Class[]{View.class}, Void.TYPE).isSupport) {
                        return;
                    }
                    callback.onResult(null);
                }
            });
        }
    }
}
