package com.evmeto.lib.dyrouter.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路由缓存
 */
public final class RouteCache {

    /**
     * 路径 -> 提供者类
     */
    public static Map<String, Class<? extends IDYProvider>> routeProviderMap = new HashMap<>();

    /**
     * 接口全名 -> 提供者类
     */
    public static Map<String, Class<? extends IDYProvider>> routePaternityProviderMap = new HashMap<>();

    /**
     * 提供者类 -> 提供者对象
     */
    public static Map<Class<? extends IDYProvider>, IDYProvider> routeProviderObjectMap = new HashMap<>();

    /**
     * 类名 -> 注入器
     */
    public static Map<String, ISyringe> routeAutowiredMap = new HashMap<>();

    /**
     * 注入失败的类名，不再注入
     */
    public static List<String> blackList = new ArrayList<>();
}
