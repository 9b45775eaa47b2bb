/*
 * Zips a caller-supplied list of file paths into one archive at a fixed location under the root
 * directory and hands that archive to a callback, all on a worker thread.
 * UploadUtils.uploadAttachments builds the task and submits it to UploadDispatcher. run lowers the
 * thread priority and then calls zipAttachFiles, which replaces any earlier archive.
 */
package com.evmeto.lib.dylog.upload;

import android.os.Process;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.utils.DYFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UploadAttachTask implements Runnable {

    public static PatchRedirect patchRedirect;

    /**
     * May be null; the archive is then still built, but nobody is told about it.
     */
    public final UploadAttachCallback callback;
    public List<String>               files;

    public UploadAttachTask(UploadAttachCallback callback, List<String> files) {
        this.callback = callback;
        this.files = files;
    }

    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 378, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        zipAttachFiles();
    }

    private void zipAttachFiles() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 379, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Every task writes to this same path and first deletes whatever the previous task left
        // there.
        String zipPath = DYFileUtils.getRootDir().getAbsolutePath() + "/douyu/zipAttach/attach.zip";
        File zipFile = new File(zipPath);
        if (zipFile.exists()) {
            zipFile.delete();
        }
        if (!zipFile.getParentFile().exists()) {
            zipFile.getParentFile().mkdirs();
        }

        try {
            ZipUtils.zipFiles(files, zipFile);
        } catch (IOException e) {
            zipFile.delete();
            return;
        }

        // A zip error returns above without a callback; otherwise this check decides whether the callback fires.
        if (zipFile.exists() && zipFile.length() > 0) {
            if (callback != null) {
                callback.onUpload(zipFile);
            }
        }
    }

}
