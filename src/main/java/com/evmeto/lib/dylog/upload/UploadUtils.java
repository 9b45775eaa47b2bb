/*
 * Static entry points for the two upload flows. Each one wraps its arguments in a task, queues it
 * on the shared UploadDispatcher pool and returns before any zipping happens.
 */
package com.evmeto.lib.dylog.upload;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

import java.util.List;

public class UploadUtils {

    public static PatchRedirect patchRedirect;

    /**
     * 上传日志
     *
     * @param needZip 是否需要压缩
     */
    public static void uploadLogs(boolean needZip, UploadCallback callback) {
        if (PatchProxy.proxy(new Object[]{new Byte(needZip ? (byte) 1 : (byte) 0), callback}, null, patchRedirect, true, 387, new Class[]{Boolean.TYPE, UploadCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // The callback is later invoked on the pool thread, not on the caller's thread.
        UploadTask uploadTask = new UploadTask(needZip, callback);
        UploadDispatcher.getInstance().execute2(uploadTask);
    }

    /**
     * 压缩上传文件
     *
     * @param files 文件列表
     */
    public static void uploadAttachments(UploadAttachCallback callback, List<String> files) {
        if (PatchProxy.proxy(new Object[]{callback, files}, null, patchRedirect, true, 388, new Class[]{UploadAttachCallback.class, List.class}, Void.TYPE).isSupport) {
            return;
        }
        // The task stores this same list reference, so changes made to the list before the task
        // runs are seen by the zip step.
        UploadAttachTask task = new UploadAttachTask(callback, files);
        UploadDispatcher.getInstance().execute2(task);
    }

}
