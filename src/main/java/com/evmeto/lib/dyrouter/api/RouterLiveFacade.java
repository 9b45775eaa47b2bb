/*
 * Two registries work together. The static liveRouteMap, filled by addLiveRoute, maps an interface
 * name to a provider class, while facadeMap gives each Context its own facade whose providerMap
 * caches one provider object per class. navigation resolves the class first, then builds the
 * provider in the calling facade on first use and reuses it after that.
 */
package com.evmeto.lib.dyrouter.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 按 Context 隔离的路由：每个 Context 一个 RouterLiveFacade，各自持有自己的提供者对象，
 * release(context) 时一并丢弃
 */
public final class RouterLiveFacade {

    /**
     * 接口全名 -> 提供者类
     */
    private static final Map<String, Class<? extends IDYRouterLiveProvider>> liveRouteMap = new HashMap<>();

    /**
     * Context -> 该 Context 的路由；弱引用 Context，未 release 也不会泄漏
     */
    private static final Map<Context, RouterLiveFacade> facadeMap = new WeakHashMap<>();

    /**
     * 提供者类 -> 该 Context 的提供者对象
     */
    private final Map<Class<?>, IDYRouterLiveProvider> providerMap = new HashMap<>();

    /**
     * A later registration under the same name replaces the earlier one.
     */
    public static synchronized void addLiveRoute(String name, Class<? extends IDYRouterLiveProvider> provider) {
        liveRouteMap.put(name, provider);
    }

    /**
     * 取得 context 的路由，第一次取时创建；context 为 null 时返回 null
     */
    public static synchronized RouterLiveFacade getInstance(Context context) {
        if (context == null) {
            return null;
        }
        RouterLiveFacade facade = facadeMap.get(context);
        if (facade == null) {
            facade = new RouterLiveFacade();
            facadeMap.put(context, facade);
        }
        return facade;
    }

    public static synchronized void release(Context context) {
        // Drops the facade together with every provider object it cached; the next getInstance for
        // that context starts empty.
        facadeMap.remove(context);
    }

    /**
     * clazz 可以是 addLiveRoute 注册的接口，也可以是提供者类本身；没有对应提供者时返回 null
     */
    public synchronized <T> T navigation(Context context, Class<? extends T> clazz) {
        Class<? extends IDYRouterLiveProvider> provider;
        // The static map is guarded by the class lock, since navigation itself holds only this
        // instance's lock.
        synchronized (RouterLiveFacade.class) {
            provider = liveRouteMap.get(clazz.getName());
        }
        if (provider == null) {
            // With no registration, a concrete IDYRouterLiveProvider class serves as its own
            // provider; an interface or an unrelated class gives null.
            if (!IDYRouterLiveProvider.class.isAssignableFrom(clazz) || clazz.isInterface()) {
                return null;
            }
            provider = clazz.asSubclass(IDYRouterLiveProvider.class);
        }
        IDYRouterLiveProvider result = providerMap.get(provider);
        if (result == null) {
            try {
                // Needs a public no-argument constructor; a failure is rethrown carrying only the
                // cause's message, and nothing is cached.
                result = provider.getConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Init live provider failed! " + e.getMessage());
            }
            providerMap.put(provider, result);
        }
        return (T) result;
    }
}
