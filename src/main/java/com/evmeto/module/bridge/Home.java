/*
 * Bridge handler whose static methods drive the home screen's tab selection through a shared
 * LaunchEventModel page-index LiveData. startHomePage opens HomeActivity, stores optional params
 * in homeParams and posts the page number. onTabbarEventChanged registers one forever-observer per
 * Context that reports that page to the callback, but only while params are pending.
 * offTabbarEventChanged unregisters that observer. Each method returns early when PatchProxy.proxy
 * reports isSupport.
 */
package com.evmeto.module.bridge;

import android.content.Context;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.dalroro.university.lib.launch.LaunchEventModel;
import cn.dalroro.university.lib.launch.LaunchStoreOwner;
import cn.dalroro.university.lib.launch.home.HomeActivity;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.bridge.BridgeHandler;
import com.evmeto.bridge.DYBridgeCallback;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

import java.util.HashMap;
import java.util.Map;

public class Home extends BridgeHandler {

    public static PatchRedirect patch$Redirect;

    /**
     * Keyed by Context so a repeat registration replaces the earlier observer and the off call can
     * find it; entries keep the Context referenced until removed.
     */
    public static Map<Context, Observer> observers = new HashMap<>();
    /**
     * Static and shared by all contexts; a newer startHomePage overwrites params the observer has
     * not yet consumed.
     */
    public static Map homeParams = null;

    public static void startHomePage(Context context, Map params, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 765,
                new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        HomeActivity.start(context);
        // Without "page" only the activity starts and no index is posted, so observers are not
        // notified.
        if (params.containsKey("page")) {
            // The value must be an Integer; any other type fails the cast with ClassCastException.
            int page = (int) params.get("page");
            if (params.containsKey("params")) {
                // Stored before the index is posted so the observer finds the params when it runs.
                homeParams = (Map) params.get("params");
            }
            new ViewModelProvider(LaunchStoreOwner.INSTANCE).get(LaunchEventModel.class).getPageIndex().postValue(page);
        }
    }

    public static void onTabbarEventChanged(Context context, Map params, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 766,
                new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        ViewModelProvider viewModelProvider = new ViewModelProvider(LaunchStoreOwner.INSTANCE);

        Observer<Integer> observer = new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {
                if (PatchProxy.proxy(new Object[]{index}, this, patch$Redirect, false, 769, new Class[]{Integer.class},
                        Void.TYPE).isSupport) {
                    return;
                }
                // Pending params from startHomePage are delivered once, then cleared
                if (homeParams != null){
                    JSONObject event = new JSONObject();
                    event.put("event", "selectAtIndex");
                    // Page numbers are 1-based while the event index is 0-based: page 1 yields
                    // index 0.
                    event.put("index", index - 1);
                    event.put("params", homeParams);
                    callback.onResult(event);
                    homeParams = null;
                }
            }

        };
        // The old observer for this context is removed first so two observers never fire for one
        // context.
        Observer previous = observers.put(context, observer);
        if (previous != null) {
            viewModelProvider.get(LaunchEventModel.class).getPageIndex().removeObserver(previous);
        }
        // observeForever has no lifecycle owner, so the observer stays active until
        // offTabbarEventChanged removes it.
        viewModelProvider.get(LaunchEventModel.class).getPageIndex().observeForever(observer);

    }

    public static void offTabbarEventChanged(Context context, Map params, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, params, callback}, null, patch$Redirect, true, 767,
                new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        ViewModelProvider viewModelProvider = new ViewModelProvider(LaunchStoreOwner.INSTANCE);

        Observer<Integer> observer = observers.remove(context);
        viewModelProvider.get(LaunchEventModel.class).getPageIndex().removeObserver(observer);
    }

}
