/*
 * Hooks DYLog into push handling: it supplies a tag built from the config prefix and the device
 * id, and starts a log upload when a push message carries the configured upload type.
 */
package com.evmeto.lib.dylog;

import com.evmeto.lib.dylog.upload.DYLogUploadManager;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.push.hook.IPushExtraListener;
import com.evmeto.push.model.Message;

public class DYLogPushExtra implements IPushExtraListener {
    public static PatchRedirect patchRedirect;

    @Override
    public String getPushExtra() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 316, new Class[0], String.class);
        if (result.isSupport) {
            return (String) result.result;
        }
        // Reads both statics set by DYLog.init, so calling this before init fails with a
        // NullPointerException.
        return DYLog.getConfig().getPushExtraPrefix() + DYLog.getInitCallback().getDid();
    }

    @Override
    public boolean handleUploadMessage(Message message) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{message}, this, patchRedirect, false, 317, new Class[]{Message.class}, Boolean.TYPE);
        if (result.isSupport) {
            return (Boolean) result.result;
        } else if (!DYLog.getConfig().getUploadMsgType().equals(message.getMsgType())) {
            return false;
        } else {
            DYLogUploadManager.getInstance().uploadLogs();
            return true;
        }
    }
}
