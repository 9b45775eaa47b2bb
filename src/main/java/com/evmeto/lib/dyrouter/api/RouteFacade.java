/*
 * Holds the Application context and does the actual route work over the static tables in
 * RouteCache: path routes, interface-name routes, one cached provider instance per class, and
 * cached generated injectors. The static add methods fill the tables at any time. Instance methods
 * need init to have run, because getInstance throws before that. Lookups resolve a key to a
 * provider class and then, through navigationToObject, to a lazily created shared instance of that
 * class.
 */
package com.evmeto.lib.dyrouter.api;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.dyrouter.api.utils.RouterLogger;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

/**
 * 路由管理
 */
public final class RouteFacade {

    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public static volatile RouteFacade instance;

    public static volatile boolean     hasInit     = false;
    public static Exception initCacheException = null;//记录初始化的异常情况

    public static PatchRedirect patch$Redirect;

    public static RouteFacade getInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, patch$Redirect, true, 2839, new Class[0], RouteFacade.class);
        if (proxy.isSupport) {
            return (RouteFacade) proxy.result;
        }

        if (!hasInit) {
            throw new RuntimeException("RouteFacade::Init::Invoke init(context) first!");
        }

        if (instance == null) {
            synchronized (RouteFacade.class) {
                if (instance == null) {
                    instance = new RouteFacade();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化，保存 Application
     */
    public static void init(Application app) {
        // Only the first call stores the Application; later calls leave context unchanged.
        if (!hasInit) {
            context = app;
            hasInit = true;
        }
    }

    /**
     * 按路径注册路由
     */

    @Deprecated
    public static void addPathRoute(String path, Class<? extends IDYProvider> provider) {
        if (!PatchProxy.proxy(new Object[]{path, provider}, null, patch$Redirect, true, 2844, new Class[]{String.class, Class.class}, Void.TYPE).isSupport) {
            // Duplicate paths are an error here, unlike in addNameRoute below, whose put replaces
            // any earlier entry.
            if (RouteCache.routeProviderMap.containsKey(path)) {
                throw new RuntimeException("The route path can not same !");
            }
            RouteCache.routeProviderMap.put(path, provider);
        }
    }

    /**
     * 按名称注册路由
     */

    public static void addNameRoute(String name, Class<? extends IDYProvider> provider) {
        if (!PatchProxy.proxy(new Object[]{name, provider}, null, patch$Redirect, true, 2845, new Class[]{String.class, Class.class}, Void.TYPE).isSupport) {
            RouteCache.routePaternityProviderMap.put(name, provider);
        }
    }

    /**
     * 按路径获取路由对象
     */
    @Deprecated
    public Object navigation(String path) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{path}, this, patch$Redirect, false, 2840, new Class[]{String.class}, Object.class);
        return proxy.isSupport ? proxy.result : navigationToObject(RouteCache.routeProviderMap.get(path));
    }

    /**
     * 按接口获取路由对象
     */
    public <T> T navigation(Class<? extends T> clazz) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{clazz}, this, patch$Redirect, false, 2842, new Class[]{Class.class}, Object.class);
        // Keyed by the interface's getName(), matching the strings used at registration. An
        // unknown name passes null on, and the method then returns null.
        return proxy.isSupport ? (T) proxy.result : (T) navigationToObject(RouteCache.routePaternityProviderMap.get(clazz.getName()));
    }

    /**
     * Inject 方式
     */
    public void inject(Object thiz) {
        if (PatchProxy.proxy(new Object[]{thiz}, this, patch$Redirect, false, 2843, new Class[]{Object.class}, Void.TYPE).isSupport) {
            return;
        }
        String clsName = thiz.getClass().getName();

        try {
            // A class that failed once is in blackList and is skipped on every later call.
            if (!RouteCache.blackList.contains(clsName)) {
                ISyringe obj = RouteCache.routeAutowiredMap.get(clsName);

                if (null == obj) {    // No cache.
                    // Loads the companion class named <ClassName>$$Autowired and creates it
                    // through its public no-arg constructor. If that class is missing, the catch
                    // below blacklists the class.
                    obj = (ISyringe) Class.forName(thiz.getClass().getName() + "$$Autowired").getConstructor().newInstance();
                }
                obj.inject(thiz);
                // Caching only after inject succeeds means a class whose injector throws is never
                // cached; it is blacklisted instead.
                RouteCache.routeAutowiredMap.put(clsName, obj);  // Cache it.
            }
        } catch (Exception ex) {
            RouterLogger.error("inject failed :: " + ex.getMessage());
            RouteCache.blackList.add(clsName);    // This instance need not autowired.
        }
    }

    @Deprecated
    private Object navigationToObject(Class<? extends IDYProvider> provider) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{provider}, this, patch$Redirect, false, 2841, new Class[]{Class.class}, Object.class);
        if (proxy.isSupport) {
            return proxy.result;
        }

        if (provider == null) {
            return null;
        }

        // One instance per provider class is shared by every lookup, both by path and by name.
        IDYProvider result = RouteCache.routeProviderObjectMap.get(provider);

        if (null == result) {
            try {
                result = provider.getConstructor().newInstance();

                RouteCache.routeProviderObjectMap.put(provider, result);
            } catch (Exception e) {
                // Any reflective failure, such as a missing public no-arg constructor, reaches the
                // caller of navigation as an unchecked RuntimeException.
                throw new RuntimeException("Init provider failed! " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * 将初始化时记录的异常回调给调用方
     */
    public void postException(ThrowableCallback callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, patch$Redirect, false, 2838, new Class[]{ThrowableCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        StepLog.logWithState("DYRouter", StepLog.STATE.SUCCESS, "postException callback = " + callback + "and initCacheException = " + initCacheException);

        // A null callback or a null initCacheException means nothing is reported; the log line
        // above is written either way.
        if (callback != null && initCacheException != null) {
            callback.onException(initCacheException);
        }
    }


}
