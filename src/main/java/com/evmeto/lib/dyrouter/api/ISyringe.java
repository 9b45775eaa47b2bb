package com.evmeto.lib.dyrouter.api;

/**
 * 注入器：由 "类名$$Autowired" 的辅助类实现，RouteFacade.inject 调用
 */
public interface ISyringe {

    void inject(Object target);
}
