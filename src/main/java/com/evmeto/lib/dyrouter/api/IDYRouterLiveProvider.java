package com.evmeto.lib.dyrouter.api;

/**
 * 按 Context 隔离的路由提供者：每个 Context 各有一个实例，需要 public 无参构造
 */
public interface IDYRouterLiveProvider {
}
