/*
 * Streams the archive's entries one by one through a single ZipInputStream and writes each file
 * entry through copy, reusing one 8 KB buffer. Each entry's path is checked before anything is
 * written for it. A refused entry ends the whole unpacking with an IOException, and entries
 * already written stay on disk.
 */
package com.evmeto.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip archives.
 */
public class DYZipUtil {

    /**
     * Unpacks every entry of the zip file into the folder (made when missing), keeping the entries'
     * paths; an entry that would land outside the folder is refused.
     */
    public static void unzipFolder(String zipFileString, String outPathString) throws Exception {
        File outDir = new File(outPathString);
        outDir.mkdirs();
        // The trailing separator keeps the prefix check exact: with the folder /data/out, an entry
        // resolving to /data/outside/x would otherwise pass startsWith.
        String outRoot = outDir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(outDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(outRoot)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(in, out, buffer);
                }
            }
        }
    }

    /**
     * Here -1 marks the end of the current entry, not of the archive, so only that entry's bytes
     * are copied.
     */
    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }
}
