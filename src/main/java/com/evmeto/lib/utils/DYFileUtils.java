package com.evmeto.lib.utils;

import java.io.FileOutputStream;
import android.graphics.Bitmap;
import com.evmeto.lib.base.DYEnvConfig;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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

    /**
     * The file at the given path (for example "/douyu/huskar/patch.zip") under getRootDir(); nothing
     * is created.
     */
    public static File getRootFile(String path) {
        return new File(getRootDir(), path);
    }

    /**
     * Makes the folder at the path and its missing parents; true when it exists afterwards.
     */
    public static boolean makeDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes the file, or the folder with everything in it; true when nothing is left at the path.
     */
    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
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
     * The text of the asset fileName (read as UTF-8), or null when it can't be read.
     */
    public static String readTextFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The folder pictures saved for the user go to: the shared Pictures folder.
     */
    public static String getSaveDirPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
    }

    /**
     * Writes bitmap as fileName (PNG, or JPEG when the name ends in .jpg/.jpeg) into dir, made
     * when missing, and returns the file; a write that fails throws.
     */
    public static File saveBitmapToDirectory(Bitmap bitmap, File dir, String fileName) {
        String lower = fileName.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        return saveBitmap(bitmap, dir, fileName, format);
    }

    /**
     * Writes bitmap as fileName into the app's cache folder and returns the file.
     */
    public static File saveBitmap(Bitmap bitmap, String fileName) {
        return saveBitmapToDirectory(bitmap, getCacheDir(), fileName);
    }

    /**
     * Writes bitmap as fileName in the given format into the app's cache folder and returns the
     * file; a write that fails throws.
     */
    public static File saveBitmap(Bitmap bitmap, String fileName, Bitmap.CompressFormat format) {
        return saveBitmap(bitmap, getCacheDir(), fileName, format);
    }

    private static File saveBitmap(Bitmap bitmap, File dir, String fileName, Bitmap.CompressFormat format) {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("can't make " + dir);
        }
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("can't encode " + fileName);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
