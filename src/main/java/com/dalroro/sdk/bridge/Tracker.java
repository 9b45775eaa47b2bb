/*
 * Forwards analytics events, log uploads, exception reports and log lines from the bridge to
 * DYPointManager, DYLogUploadManager, Bugly's CrashReport and DYLog. Where a method has required
 * string parameters, it checks them first and reports ERROR_PARAMS_NOT_FOUND naming the missing
 * one; otherwise it forwards the data and answers with onResult(null).
 */
package com.dalroro.sdk.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dalroro.sdk.bridge.utils.MapUtils;
import com.evmeto.bridge.BridgeHandler;
import com.evmeto.bridge.DYBridgeCallback;
import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.dylog.upload.DYLogUploadManager;
import com.evmeto.sdk.dot2.DYPointManager;
import com.evmeto.sdk.dot2.DotExt;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class Tracker extends BridgeHandler {

    public static void event(Context context, Map mapParam, DYBridgeCallback callback) {
        String eventId = MapUtils.getString("eventId", mapParam);
        // force is true only when "force" reads as the string "1"; any other value, or none at
        // all, means false.
        boolean force = TextUtils.equals(MapUtils.getString("force", mapParam), "1");
        if (TextUtils.isEmpty(eventId)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "eventId");
            return;
        }
        // ext must be a fastjson JSONObject if present; any other map type throws
        // ClassCastException on this cast.
        JSONObject extObj = (JSONObject) mapParam.get("ext");
        if (extObj == null) {
            // With no ext the event is reported plainly, and force has no effect.
            DYPointManager.getInstance().report(eventId);
        } else {
            DotExt dotExt = DotExt.obtain();
            for (Map.Entry<String, Object> next : extObj.entrySet()) {
                // Each value is turned into text with String.valueOf, so 3 becomes "3" and a null
                // value becomes "null".
                dotExt.putExt(next.getKey(), String.valueOf(next.getValue()));
            }
            if (force) {
                DYPointManager.getInstance().reportImmediately(eventId, dotExt);
            } else {
                DYPointManager.getInstance().reportWithExt(eventId, dotExt);
            }
        }
        callback.onResult(null);
    }

    /**
     * Checks only that "key" is present and then reports success.
     */
    public static void performance(Context context, Map mapParam, DYBridgeCallback callback) {
        String key = (String) mapParam.get("key");
        if (TextUtils.isEmpty(key)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "key");
            return;
        }
        Map ext = (Map) mapParam.get("ext");
        callback.onResult(null);
    }

    public static void uploadLog(Context context, Map mapParam, DYBridgeCallback callback) {
        DYLogUploadManager.getInstance().uploadLogs();
        callback.onResult(null);
    }


    public static void reportException(Context context, Map mapParam, DYBridgeCallback callback) {
        String exceptionType = (String) mapParam.get("crashMessage");
        String dataExt = (String) mapParam.get("crashDetail");

        // crashMessage is checked before crashDetail, so when both are missing only crashMessage
        // is named in the error.
        if (TextUtils.isEmpty(exceptionType)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "crashMessage");
        } else if (TextUtils.isEmpty(dataExt)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "crashDetail");
        } else {
            // Both strings go to CrashReport under the type name "FlutterException".
            CrashReport.postException(5, "FlutterException", exceptionType, dataExt, null);
            callback.onResult(null);
        }
    }

    public static void log(Context context, Map mapParam, DYBridgeCallback callback) {
        String content = (String) mapParam.get("content");

        if (TextUtils.isEmpty(content)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "content");
        } else {
            // Content is written at info level under the tag "Flutter".
            DYLog.info("Flutter", content);
            callback.onResult(null);
        }
    }
}
