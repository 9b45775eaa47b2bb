/*
 * Writes ZIP archives with the java.util.zip streams. zipFiles packs an explicit list of paths.
 * zipRecentLogs packs the .xlog files of one directory that are under 5 days old, sorted oldest
 * first, after skipping a given number of the oldest. Both copy each file in 1 KB chunks and close
 * the output stream in a finally block, so after an IOException the partly written archive file
 * stays on disk for the caller to handle.
 */
package com.evmeto.lib.dylog.upload;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static PatchRedirect patchRedirect;

    /**
     * DYLog zip 默认保留多久内的文件 5 * 24 * 60 * 60 * 1000 is 5 days
     */
    public static final long EXPIRE_MILLIS = 5 * 24 * 60 * 60 * 1000;

    public static void zipFiles(List<String> filePaths, File zipFile) throws IOException {
        if (PatchProxy.proxy(new Object[]{filePaths, zipFile}, null, patchRedirect, true, 392, new Class[]{List.class, File.class}, Void.TYPE).isSupport) {
            return;
        }
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (String filePath : filePaths) {
                File file = new File(filePath);
                // Missing paths and directories are skipped silently. Entries use only the file
                // name, so two paths ending in the same name make ZipOutputStream throw a
                // ZipException for the duplicate entry.
                if (file.exists() && file.isFile()) {
                    byte[] buffer = new byte[1024];
                    InputStream is = new FileInputStream(file);
                    try {
                        zos.putNextEntry(new ZipEntry(file.getName()));
                        int length;
                        while ((length = is.read(buffer)) != -1) {
                            zos.write(buffer, 0, length);
                        }
                    } finally {
                        is.close();
                    }
                }
            }
        } finally {
            zos.close();
        }
    }

    public static void zipRecentLogs(File dir, File zipFile, int deleteCount) throws IOException {
        // When dir is not a directory, the method returns before the zip file is opened, so no
        // archive is created.
        if (PatchProxy.proxy(new Object[]{dir, zipFile, new Integer(deleteCount)}, null, patchRedirect, true, 391, new Class[]{File.class, File.class, Integer.TYPE}, Void.TYPE).isSupport || !dir.isDirectory()) {
            return;
        }
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        File[] files = dir.listFiles();
        // Ascending lastModified order puts the oldest files first, which is what lets deleteCount
        // drop the oldest ones.
        Arrays.sort(files, new Comparator() {
            public static PatchRedirect patchRedirect;

            public int compareByLastModified(File file1, File file2) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{file1, file2}, this, patchRedirect, false, 389, new Class[]{File.class, File.class}, Integer.TYPE);
                return proxy.isSupport ? ((Integer) proxy.result).intValue() : Long.compare(file1.lastModified(), file2.lastModified());
            }

            @Override
            public int compare(Object obj, Object obj2) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{obj, obj2}, this, patchRedirect, false, 390, new Class[]{Object.class, Object.class}, Integer.TYPE);
                return proxy.isSupport ? ((Integer) proxy.result).intValue() : compareByLastModified((File) obj, (File) obj2);
            }
        });
        try {
            for (File file : files) {
                // 跳过最旧的 deleteCount 个日志文件
                if (file.isFile() && System.currentTimeMillis() - file.lastModified() < EXPIRE_MILLIS && file.getName().endsWith(".xlog") && --deleteCount < 0) {
                    byte[] buffer = new byte[1024];
                    InputStream is = new FileInputStream(file);
                    try {
                        zos.putNextEntry(new ZipEntry(file.getName()));
                        while (true) {
                            int length = is.read(buffer);
                            if (length == -1) {
                                break;
                            }
                            zos.write(buffer, 0, length);
                        }
                    } finally {
                        is.close();
                    }
                }
            }
        } finally {
            zos.close();
        }
    }

}
