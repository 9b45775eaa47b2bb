package com.evmeto.lib.utils;

import android.os.Environment;

import com.evmeto.lib.base.DYEnvConfig;

import java.io.File;

/**
 * File locations shared by the modules.
 */
public class DYFileUtils {

    /**
     * The shared (external) storage root, where DYLog keeps its log files.
     */
    public static File getStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The root the modules' own folders (log archives, attachments) are made under: the shared
     * storage root.
     */
    public static File getRootDir() {
        return getStorageDirectory();
    }

    /**
     * The app's download folder (in its external files, or its internal files when there is no
     * shared storage), made when missing.
     */
    public static File getDownloadDir() {
        File dir = DYEnvConfig.application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(DYEnvConfig.application.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes the file at path, if there is one; returns whether it is gone.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
