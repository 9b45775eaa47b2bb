/*
 * Turns a block-info bean into a JSON string of seven fields and writes it to DYLog under the tag
 * "BlockInfo". Each method first hands its arguments to PatchProxy.proxy. When the result has
 * isSupport set, the method returns at once and skips its own body; toJson then returns
 * proxy.result. logBlockInfo takes its message text from toJson.
 */
package com.evmeto.lib.dylog.log;

import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.dylog.bean.BlockInfoBean;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockInfoLog {
    public static PatchRedirect patchRedirect;

    public static final String LOG_TAG = "BlockInfo";

    /**
     * 在日志中记录卡顿信息(已废弃)
     */
    @Deprecated
    public static void logBlockInfo(BlockInfoBean blockInfoBean) {
        if (PatchProxy.proxy(new Object[]{blockInfoBean}, null, patchRedirect, true, 329, new Class[]{BlockInfoBean.class}, Void.TYPE).isSupport) {
            return;
        }
        DYLog.info(LOG_TAG, toJson(blockInfoBean));
    }

    public static String toJson(BlockInfoBean blockInfoBean) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{blockInfoBean}, null, patchRedirect, true, 328, new Class[]{BlockInfoBean.class}, String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        JSONObject jsonObject = new JSONObject();
        // All puts share one try, so an exception stops every later field and the partly filled
        // object is still returned with no error. A null bean throws on the first field read.
        try {
            jsonObject.put("did", blockInfoBean.did);
            jsonObject.put("model", blockInfoBean.model);
            jsonObject.put("versionCode", blockInfoBean.versionCode);
            jsonObject.put("versionName", blockInfoBean.versionName);
            jsonObject.put("systemVersion", blockInfoBean.systemVersion);
            jsonObject.put("platform", blockInfoBean.platform);
            jsonObject.put("chan", blockInfoBean.chan);
        } catch (JSONException ignored) {
        }
        return jsonObject.toString();
    }
}
