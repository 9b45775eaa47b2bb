/*
 * Copies an input stream into a file and reports whether the copy succeeded, serving as the
 * DiskCache.Writer that fills cache files. The stream is given to the constructor and read once,
 * so each instance can write only one file. write creates any missing parent directories, copies
 * the stream in 2048-byte chunks, flushes, and then closes both streams.
 */
package com.evmeto.tribe.lib.mp4.load;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.tribe.lib.mp4.cache.DiskCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 功能：将输入流写入文件
 */
public class DataWriter implements DiskCache.Writer {
    public static PatchRedirect patchRedirect;

    /**
     * Read to its end and then closed by write, so a second write call would find it already
     * consumed.
     */
    public final InputStream input;

    public DataWriter(InputStream input) {
        this.input = input;
    }

    @Override
    public boolean write(File file) {
        // When the patch proxy reports support, its boxed result is returned and none of the copy
        // below runs.
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{file}, this, patchRedirect, false, 879, new Class[]{File.class}, Boolean.TYPE);
        if (patchProxyResult.isSupport) {
            return ((Boolean) patchProxyResult.result).booleanValue();
        }
        // The parent directories are only checked when the target file does not exist yet, so an
        // existing file is simply overwritten by the FileOutputStream.
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
        }

        boolean success = false;
        FileOutputStream outputStream = null;
        try {
            byte[] buffer = new byte[2048];
            int len = 0;
            outputStream = new FileOutputStream(file);
            // A 5000-byte stream is written as chunks of 2048, 2048 and 904 bytes, and then read
            // returns -1.
            while ((len = input.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            // Set only after every chunk and the flush succeed; any exception in the try block is
            // swallowed and leaves it false.
            success = true;
        } catch (Exception e) {
        } finally {
            // The nested finally closes the output stream even when closing the input throws; an
            // IOException from either close makes the method return false, even after a full copy.
            try {
                try {
                    if (input != null) {
                        input.close();
                    }
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (IOException e) {
                // 关闭失败也视为写入失败
                return false;
            }
        }
        return success;
    }
}
