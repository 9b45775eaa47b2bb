package com.evmeto.lib.dylog.upload;

import java.io.File;

/**
 * Uploads the attachment archive UploadAttachTask has zipped.
 */
public interface UploadAttachCallback {
    void onUpload(File file);
}
