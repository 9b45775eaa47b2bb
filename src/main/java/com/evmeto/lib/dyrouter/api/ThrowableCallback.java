/*
 * Receives, one call at a time, each exception passed to onException.
 */
package com.evmeto.lib.dyrouter.api;

/**
 * 接收路由初始化时记录的异常
 */
public interface ThrowableCallback {

    void onException(Exception e);
}
