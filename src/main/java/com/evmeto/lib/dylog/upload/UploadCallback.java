package com.evmeto.lib.dylog.upload;

import java.io.File;

/**
 * Uploads one log archive for UploadTask.
 */
public interface UploadCallback {
    /**
     * Returns 0 when uploaded, 1003 when the server refuses the archive as too large, 1002 on any
     * other failure.
     */
    int onUpload(File file);
}
