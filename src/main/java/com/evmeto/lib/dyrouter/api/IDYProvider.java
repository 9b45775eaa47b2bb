package com.evmeto.lib.dyrouter.api;

/**
 * 路由提供者：模块对外接口继承它，实现类需要 public 无参构造，由 RouteFacade 创建一次后复用
 */
public interface IDYProvider {
}
