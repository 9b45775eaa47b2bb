/*
 * Turns an old file and a bsdiff patch into the new file's bytes. Both inputs are read whole into
 * memory and handed to jbsdiff's Patch, and the result comes back as an array or is written to a
 * file. Neither input stream is closed here, so the caller still owns and closes them.
 */
package com.evmeto.lib.huskar.base.bsdiff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.sigpipe.jbsdiff.Patch;

/**
 * Applies a bsdiff patch (the BSDIFF40 format) to an old file's bytes, through jbsdiff.
 */
public class BSPatch {

    /**
     * Writes the patched result to newFile.
     */
    public static void patchFast(InputStream oldInputStream, InputStream diffInputStream, File newFile) throws IOException {
        // The output file is opened before patching, so a patch that fails still leaves newFile
        // created and emptied.
        try (OutputStream out = new FileOutputStream(newFile)) {
            out.write(patchFast(oldInputStream, diffInputStream));
        }
    }

    /**
     * The patched result, held in memory.
     */
    public static byte[] patchFast(InputStream oldInputStream, InputStream diffInputStream) throws IOException {
        byte[] oldBytes = readFully(oldInputStream);
        byte[] diffBytes = readFully(diffInputStream);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // IOExceptions pass through unchanged, and any other exception from jbsdiff is
            // wrapped, so callers catch only IOException.
            Patch.patch(oldBytes, diffBytes, out);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad bsdiff patch", e);
        }
        return out.toByteArray();
    }

    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int length;
        // Reads until the end of the stream; an empty stream gives an empty array.
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }
}
