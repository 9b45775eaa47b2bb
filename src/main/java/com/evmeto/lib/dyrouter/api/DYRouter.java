/*
 * Static front door of the router. init must run once with the Application: it registers a fixed
 * set of interface-name routes and then starts RouteFacade. After that, getInstance hands out the
 * singleton, whose lookups forward to RouteFacade or, for Context-bound providers, to
 * RouterLiveFacade. Registration methods are static and write straight into the shared route
 * tables. Lookups are instance methods, so they depend on init having completed.
 */
package com.evmeto.lib.dyrouter.api;

import android.app.Application;
import android.content.Context;

import com.evmeto.lib.dyrouter.api.utils.RouterLogger;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

/**
 * 路由管理
 */
public final class DYRouter {

    public static final String TAG          = "DYRouter";

    public static volatile DYRouter            instance;

    /**
     * Set only at the end of init, after the routes are registered and RouteFacade is ready.
     */
    public static volatile boolean             hasInit      = false;

    public static PatchRedirect patch$Redirect;

    public static DYRouter getInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, patch$Redirect, true, 2827, new Class[0], DYRouter.class);
        if (proxy.isSupport) {
            return (DYRouter) proxy.result;
        }

        // Throws instead of building an instance, so any navigation before init fails loudly.
        if (!hasInit) {
            throw new RuntimeException(TAG + "::Init::Invoke init(context) first!");
        }

        if (instance == null) {
            synchronized (DYRouter.class) {
                if (instance == null) {
                    instance = new DYRouter();
                }
            }
        }
        return instance;
    }

    public static void init(Application application) throws ClassNotFoundException {
        if (PatchProxy.proxy(new Object[]{application}, null, patch$Redirect, true, 2825, new Class[]{Application.class}, Void.TYPE).isSupport) {
            return;
        }
        // A repeated call after a successful init does nothing. If initCache throws
        // ClassNotFoundException, neither RouteFacade.init nor hasInit = true is reached, so a
        // later call starts over from the beginning.
        if (!hasInit) {
            RouterLogger.info(TAG + " start");

            /**
             * 初始化缓存
             */
            initCache();

            // Must come before any instance method here is used, since those all go through
            // RouteFacade.getInstance, which throws until this has run.
            RouteFacade.init(application);

            RouterLogger.info(TAG + " init end");
            hasInit = true;

        }
    }

    /**
     * 可以集中放置各个模块的路由注册
     */
    @Deprecated
    public static void initCache() throws ClassNotFoundException {
        if (PatchProxy.proxy(new Object[0], null, patch$Redirect, true, 2834, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Each key is an interface's fully qualified name, because RouteFacade.navigation(Class)
        // looks providers up by clazz.getName(). The implementing class is loaded by name, so one
        // absent class aborts the rest of the list with ClassNotFoundException.
        addNameRoute("com.dranorex.api.home.IModuleHomeApi", (Class<? extends IDYProvider>) Class.forName("com.dranorex.module.home.MHomeProvider"));
        addNameRoute("com.dranorex.api.usercenter.homepage.IHomepageProvider", (Class<? extends IDYProvider>) Class.forName("cn.dalroro.usercenter.homepage.HomepageProvider"));
        addNameRoute("cn.dalroro.module.player.api.IPlayerProvider", (Class<? extends IDYProvider>) Class.forName("com.dranorex.module.player.PlayerProvider"));

        addNameRoute("com.dranorex.api.usercenter.IUserAuthorityProvider", (Class<? extends IDYProvider>) Class.forName("cn.dalroro.university.module.usercenter.authority.provider.AuthorityProvider"));
        addNameRoute("com.dranorex.api.usercenter.IMessageProvider", (Class<? extends IDYProvider>) Class.forName("cn.dalroro.university.message.center.MessageCenterProvider"));
        addNameRoute("com.dranorex.api.usercenter.IFeedbackProvider", (Class<? extends IDYProvider>) Class.forName("cn.dalroro.university.module.usercenter.authority.provider.FeedbackProvider"));

        addNameRoute("cn.dalroro.api.browser.IModuleBrowserApi", (Class<? extends IDYProvider>) Class.forName("cn.dalroro.module.browser.ModuleBrowserApi"));

        addNameRoute("com.dranorex.api.usercenter.IModuleUserCenterProvider", (Class<? extends IDYProvider>) Class.forName("com.evmeto.tribe.module.usercenter.ModuleUserCenterProvider"));

    }

    /**
     * 按路径注册路由
     */

    @Deprecated
    public static void addPathRoute(String path, Class<? extends IDYProvider> provider) {
        if (PatchProxy.proxy(new Object[]{path, provider}, null, patch$Redirect, true, 2835, new Class[]{String.class, Class.class}, Void.TYPE).isSupport) {
            return;
        }
        // RouteFacade rejects a path that is already registered with a RuntimeException.
        RouteFacade.addPathRoute(path, provider);
    }

    /**
     * 按名称注册路由
     */

    @Deprecated
    public static void addNameRoute(String name, Class<? extends IDYProvider> provider) {
        if (PatchProxy.proxy(new Object[]{name, provider}, null, patch$Redirect, true, 2836, new Class[]{String.class, Class.class}, Void.TYPE).isSupport) {
            return;
        }
        // Registering the same name again silently replaces the earlier provider.
        RouteFacade.addNameRoute(name, provider);
    }

    /**
     * 注册路由  根据 Context生命周期 隔离注册对象
     */

    @Deprecated
    public static void addLiveRoute(String name, Class<? extends IDYRouterLiveProvider> provider) {
        if (PatchProxy.proxy(new Object[]{name, provider}, null, patch$Redirect, true, 2837, new Class[]{String.class, Class.class}, Void.TYPE).isSupport) {
            return;
        }
        RouterLiveFacade.addLiveRoute(name, provider);
    }

    /**
     * 注册 Context隔离的路由
     */
    public static boolean registerLive(Context context, Class<? extends IDYRouterLiveProvider> provider) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, provider}, null, patch$Redirect, true, 2830, new Class[]{Context.class, Class.class}, Boolean.TYPE);
        // Registering here means resolving the provider for this Context once; the result is true
        // only when navigationLive returns a non-null object. It calls getInstance, so it throws
        // before init.
        return proxy.isSupport ? ((Boolean) proxy.result).booleanValue() : getInstance().navigationLive(context, provider) != null;
    }

    public static void releaseLive(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, patch$Redirect, true, 2831, new Class[]{Context.class}, Void.TYPE).isSupport) {
            return;
        }
        // Goes straight to RouterLiveFacade, without the init check that getInstance applies.
        RouterLiveFacade.release(context);
    }

    public void postException(ThrowableCallback callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, patch$Redirect, false, 2826, new Class[]{ThrowableCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // The callback receives the exception stored in RouteFacade.initCacheException, and only
        // when that field is non-null.
        RouteFacade.getInstance().postException(callback);
    }

    /**
     * 按路径获取路由对象
     */
    @Deprecated
    public Object navigation(String path) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{path}, this, patch$Redirect, false, 2828, new Class[]{String.class}, Object.class);
        return proxy.isSupport ? proxy.result : RouteFacade.getInstance().navigation(path);
    }

    /**
     * 按接口获取路由对象
     */
    public <T> T navigation(Class<? extends T> clazz) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{clazz}, this, patch$Redirect, false, 2829, new Class[]{Class.class}, Object.class);
        // Returns null when nothing is registered under clazz's name. The cast to T is unchecked,
        // so a provider of the wrong type fails only where the caller uses the result.
        return proxy.isSupport ? (T) proxy.result : (T) RouteFacade.getInstance().navigation(clazz);
    }

    /**
     * Inject 方式
     */
    @Deprecated
    public void inject(Object thiz) {
        if (PatchProxy.proxy(new Object[]{thiz}, this, patch$Redirect, false, 2833, new Class[]{Object.class}, Void.TYPE).isSupport) {
            return;
        }
        // Reflection-based field injection is delegated to RouteFacade, which logs its failures
        // rather than throwing them.
        RouteFacade.getInstance().inject(thiz);
    }

    /**
     * 获取 Context隔离的路由对象
     *
     * @param clazz 指定名字的class
     * @param ctx   调用方的Context
     */
    public <T> T navigationLive(Context ctx, Class<? extends T> clazz) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{ctx, clazz}, this, patch$Redirect, false, 2832, new Class[]{Context.class, Class.class}, Object.class);
        if (proxy.isSupport) {
            return (T) proxy.result;
        }
        // A null RouterLiveFacade for this Context yields null rather than an exception.
        RouterLiveFacade routerLiveFacade = RouterLiveFacade.getInstance(ctx);
        if (routerLiveFacade != null) {
            return routerLiveFacade.navigation(ctx, clazz);
        }
        return null;
    }


}
