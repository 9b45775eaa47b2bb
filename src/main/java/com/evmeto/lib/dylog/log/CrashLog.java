/*
 * Writes a crash text to DYLog as two entries under the tag "Crash", in this order. The first is a
 * JSON marker with state "failed" and a message saying that the next entry holds the stack; the
 * second is the text itself. A supported PatchProxy result skips both writes.
 */
package com.evmeto.lib.dylog.log;

import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashLog {

    public static PatchRedirect patchRedirect;

    public static final String LOG_TAG = "Crash";

    /**
     * 在日志中记录异常信息：先写一条预警，再写具体堆栈(已废弃)
     */
    @Deprecated
    public static void logCrash(String crashLog) {
        if (PatchProxy.proxy(new Object[]{crashLog}, null, patchRedirect, true, 330, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state", "failed");
            jsonObject.put("msg", "预警日志，下一条为具体堆栈");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DYLog.info(LOG_TAG, jsonObject.toString());

        DYLog.info(LOG_TAG, crashLog);
    }
}
