/*
 * Builds state-and-message JSON and writes entries to DYLog with tags prefixed by "Native-", so
 * tag "Init" is logged as "Native-Init". logWithState formats its message through toJson, while
 * logMessage writes msg unchanged. Every method first offers its arguments to PatchProxy.proxy and
 * returns early when isSupport is set, with proxy.result where a value is expected.
 */
package com.evmeto.lib.dylog.log;

import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android Native Log 输入方法
 */
public class NativeLog {

    public static PatchRedirect patchRedirect;
    public final static String LOG_PREFIX = "Native-";

    /**
     * toJson maps these constants to the lowercase strings "success" and "failed".
     */
    public enum STATE {
        SUCCESS,
        FAILED;

        public static PatchRedirect patch$Redirect;
    }

    public static String toJson(STATE state, String msg) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{state, msg}, null, patchRedirect, true, 335, new Class[]{STATE.class, String.class}, String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        String stateString = "success";
        // The switch covers both constants, so the "success" start value is always replaced; a
        // null state throws a NullPointerException here.
        switch (state) {
            case SUCCESS:
                stateString = "success";
                break;
            case FAILED:
                stateString = "failed";
                break;
        }

        JSONObject jsonObject = new JSONObject();
        // On JSONException the stack is printed and the object is returned with whatever was put
        // before the failure.
        try {
            jsonObject.put("state", stateString);
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 输出带状态的日志，标签加 "Native-" 前缀(已废弃)
     *
     * @param tag   log的标签
     * @param state 状态
     * @param msg   补充描述信息
     */
    @Deprecated
    public static void logWithState(String tag, STATE state, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, state, msg}, null, patchRedirect, true, 334, new Class[]{String.class, STATE.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        DYLog.info(LOG_PREFIX + tag, toJson(state, msg));
    }

    /**
     * 输出日志，标签加 "Native-" 前缀(已废弃)
     *
     * @param tag log的标签
     * @param msg 补充描述信息
     */
    @Deprecated
    public static void logMessage(String tag, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, msg}, null, patchRedirect, true, 333, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        DYLog.info(LOG_PREFIX + tag, msg);
    }
}
