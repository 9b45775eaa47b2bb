/*
 * Flushes buffered logs, optionally zips recent log files into a dated archive, and then offers
 * each file in the zip directory to an UploadCallback, deleting files according to the code it
 * returns. run fixes the directory and calls processDir, which zips first when asked. A 1003 reply
 * deletes that file, raises deletedCount and restarts processDir with a fresh zip.
 * ZipUtils.zipRecentLogs uses deletedCount to skip that many of the oldest logs.
 */
package com.evmeto.lib.dylog.upload;

import android.os.Process;

import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.DYFileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 上传文件Task
 * 1.压缩日志文件
 * 2.上传压缩后的文件
 */
public class UploadTask implements Runnable {

    public static PatchRedirect patchRedirect;

    public final boolean needZip;
    public final UploadCallback callback;
    /**
     * Grows by one for each 1003 reply and is never reset, so each restart skips one more of the
     * oldest logs.
     */
    public       int         deletedCount         = 0;
    /**
     * Five days: 5 × 86,400,000 = 432,000,000 ms, which is small enough for the int product before
     * it widens to long.
     */
    public static final         long    EXPIRE_TIME          = 5 * 24 * 60 * 60 * 1000;

    public UploadTask(boolean needZip, UploadCallback callback) {
        this.needZip = needZip;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 383, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        String zipDir = DYFileUtils.getRootDir().getAbsolutePath() + "/douyu/zipDYLog";
        processDir(zipDir, needZip);
    }

    private void processDir(String dirName, boolean needZip) {
        if (PatchProxy.proxy(new Object[]{dirName, new Byte(needZip ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 384, new Class[]{String.class, Boolean.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        if (needZip) {
            zipLogs(dirName);
        }
        File dir = new File(dirName);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                int uploadType = checkFile(file);
                // A 0 reply, or an age over 5 days, deletes the file. Other codes apart from 1003
                // keep it, such as the 1002 returned when there is no callback.
                if (uploadType == 0 || System.currentTimeMillis() - file.lastModified() > EXPIRE_TIME) {
                    file.delete();
                } else if (uploadType == 1003) {
                    file.delete();
                    deletedCount++;
                    // 重新压缩，跳过更多的旧日志
                    processDir(dirName, true);
                    // The recursive call has redone the whole directory, so the loop over this
                    // older listing must stop.
                    return;
                }
            }
        }
    }

    private void zipLogs(String dirName) {
        if (PatchProxy.proxy(new Object[]{dirName}, this, patchRedirect, false, 385, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }

        // 将缓存中的日志写入文件
        DYLog.flushAppender(false);

        String infoPath = DYFileUtils.getRootDir().getAbsolutePath() + "/livehub/info/" + DYLog.getContext().getPackageName();
        File infoDir = new File(infoPath);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();
        // The name carries only the day, so a second run on the same day deletes and rebuilds the
        // same archive.
        String zipName = "DYLog_" + formatter.format(curDate) + ".zip";
        File zipFile = new File(dirName, zipName);
        if (zipFile.exists()) {
            zipFile.delete();
        }

        if (!zipFile.getParentFile().exists()) {
            zipFile.getParentFile().mkdirs();
        }

        // A missing or empty info directory yields no archive. A zip failure is only printed, so
        // processDir still offers whatever files already exist.
        if (infoDir.exists() && infoDir.listFiles().length != 0) {
            try {
                ZipUtils.zipRecentLogs(infoDir, zipFile, deletedCount);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            File oldInfoDir = new File(infoPath);
            if (oldInfoDir.exists() && oldInfoDir.listFiles().length != 0) {
                try {
                    ZipUtils.zipRecentLogs(oldInfoDir, zipFile, deletedCount);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 上传文件检查
     */
    private int checkFile(File f) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{f}, this, patchRedirect, false, 386, new Class[]{File.class}, Integer.TYPE);
        if (proxy.isSupport) {
            return ((Integer) proxy.result).intValue();
        }
        if (callback != null) {
            return callback.onUpload(f);
        } else {
            return 1002;
        }
    }

}
