package com.evmeto.lib.utils;

import com.evmeto.lib.base.DYEnvConfig;

import android.os.Environment;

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
     * The app's private cache folder.
     */
    public static File getCacheDir() {
        return DYEnvConfig.application.getCacheDir();
    }
}
