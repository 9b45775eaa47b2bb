/*
 * Writes step entries to DYLog with tags prefixed by "Step-". A message comes from one of three
 * sources: toJson for a state and message, a raw string, or a KVB. A KVB is a small builder that
 * stores every value as a string in its own JSONObject and serializes it for logBuilder.
 * logKeyValue builds a one-key KVB through keyValueBuilder and hands it to logBuilder, which adds
 * the prefix once. Every method, KVB's included, first calls PatchProxy.proxy and returns early if
 * isSupport is set, with proxy.result when a value is expected.
 */
package com.evmeto.lib.dylog.log;

import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main Step Log 输入方法
 */
public class StepLog {
    public final static String LOG_PREFIX = "Step-";

    public static PatchRedirect patchRedirect;

    public enum STATE {
        SUCCESS,
        FAILED;

        public static PatchRedirect patch$Redirect;
    }

    public static String toJson(STATE state, String msg) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{state, msg}, null, patchRedirect, true, 344, new Class[]{STATE.class, String.class}, String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        String stateString = "success";
        // Both constants are covered, so the start value is always overwritten; a null state
        // throws a NullPointerException here.
        switch (state) {
            case SUCCESS:
                stateString = "success";
                break;
            case FAILED:
                stateString = "failed";
                break;
        }

        JSONObject jsonObject = new JSONObject();
        // On JSONException the stack is printed and the partly filled object is still returned.
        try {
            jsonObject.put("state", stateString);
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 输出带状态的日志，标签加 "Step-" 前缀(已废弃)
     *
     * @param tag   log的标签
     * @param state 状态
     * @param msg   补充描述信息
     */
    @Deprecated
    public static void logWithState(String tag, STATE state, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, state, msg}, null, patchRedirect, true, 343, new Class[]{String.class, STATE.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        DYLog.info(LOG_PREFIX + tag, toJson(state, msg));
    }

    /**
     * 输出日志，标签加 "Step-" 前缀(已废弃)
     *
     * @param tag log的标签
     * @param msg 补充描述信息
     */
    @Deprecated
    public static void logMessage(String tag, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, msg}, null, patchRedirect, true, 342, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        DYLog.info(LOG_PREFIX + tag, msg);
    }

    /**
     * 输出以 key 为键、"1" 为值的日志(已废弃)。
     * 标签由 logBuilder 加一次 "Step-" 前缀。
     *
     * @param tag log的标签
     * @param key 写入的键
     */
    @Deprecated
    public static void logKeyValue(String tag, String key) {
        if (PatchProxy.proxy(new Object[]{tag, key}, null, patchRedirect, true, 347, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        // The prefix is added in logBuilder, so tag "Load" is logged as
        // "Step-Load". The value is the string "1".
        logBuilder(tag, keyValueBuilder(key, "1"));
    }

    /**
     * 输出自定义属性的日志，标签加 "Step-" 前缀，kvb 为空时不输出(已废弃)
     *
     * @param tag log的标签
     * @param kvb 添加自定义属性
     */
    @Deprecated
    public static void logBuilder(String tag, KVB kvb) {
        if (PatchProxy.proxy(new Object[]{tag, kvb}, null, patchRedirect, true, 346, new Class[]{String.class, KVB.class}, Void.TYPE).isSupport) {
            return;
        }
        // A null builder writes nothing rather than failing.
        if (kvb != null) {
            DYLog.info(LOG_PREFIX + tag, kvb.toJsonString());
        }
    }

    public static KVB stateBuilder(STATE state, String msg) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{state, msg}, null, patchRedirect, true, 348, new Class[]{STATE.class, String.class}, KVB.class);
        if (proxy.isSupport) {
            return (KVB) proxy.result;
        }
        String stateString = "success";
        // This is the same state mapping as toJson, but the result is a KVB, so callers can chain
        // more put calls before passing it to logBuilder. For example, stateBuilder(FAILED,
        // "timeout").put("step", 2) gives the keys state "failed", msg "timeout" and step "2".
        switch (state) {
            case SUCCESS:
                stateString = "success";
                break;
            case FAILED:
                stateString = "failed";
                break;
        }
        return new KVB().put("state", stateString).put("msg", msg);
    }

    public static KVB keyValueBuilder(String key, Object value) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key, value}, null, patchRedirect, true, 345, new Class[]{String.class, Object.class}, KVB.class);
        return proxy.isSupport ? (KVB) proxy.result : new KVB().put(key, value);
    }

    public static class KVB {
        public static PatchRedirect patchRedirect;
        /**
         * Holds every pair added through put. Because put changes this object and returns this,
         * one KVB collects all of its chained calls.
         */
        public JSONObject json;

        public KVB() {
            json = new JSONObject();
        }

        public KVB put(String key, Object value) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key, value}, this, patchRedirect, false, 338, new Class[]{String.class, Object.class}, KVB.class);
            if (proxy.isSupport) {
                return (KVB) proxy.result;
            }
            try {
                // Values are stored as strings: null becomes the text "null" and the number 2
                // becomes "2", so entries built here never contain JSON numbers.
                json.put(key, value == null ? "null" : value.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public String toJsonString() {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 339, new Class[0], String.class);
            return proxy.isSupport ? (String) proxy.result : json.toString();
        }
    }
}
