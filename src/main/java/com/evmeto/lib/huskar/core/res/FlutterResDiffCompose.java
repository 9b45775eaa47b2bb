/*
 * Rebuilds a resource-only APK from the installed APK plus a patch directory of Flutter assets.
 * composeFlutterRes checks a stored done flag, collects every file under the patch's assets
 * directory through getComposeFileList, and passes that list with the installed APK to
 * composeFile, which streams into a temp APK that is then copied to its final name. composeFile
 * first copies the whitelisted installed entries that no patch file replaces, then writes each
 * patch file either as a bsdiff patch applied to the matching installed entry or as a new entry.
 * The final APK's MD5 and the done flag go into the Flutter shared preferences.
 */
package com.evmeto.lib.huskar.core.res;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.base.bsdiff.BSPatch;
import com.evmeto.lib.huskar.core.FlutterPatch;
import com.evmeto.lib.huskar.core.PatchLoadCallback;
import com.evmeto.lib.huskar.core.local.LocalPatchCache;
import com.evmeto.lib.huskar.core.utils.IOUtils;
import com.evmeto.lib.utils.DYMD5Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * @description：flutter资源目录补丁合成
 */
public class FlutterResDiffCompose {
    /**
     * Chunk size for every copy loop in composeFile; each loop writes exactly the count that read
     * returned.
     */
    public static final int BUFFER_SIZE = 16384;
    public static PatchRedirect patch$Redirect;
    /**
     * Prefixes of installed-APK entries kept in the composed APK; because matching uses
     * startsWith, "assets" keeps everything under assets/, while entries such as classes.dex or
     * lib/ files are dropped.
     */
    public static final String[] WHITE_LIST = new String[]{"AndroidManifest.xml", "resources.arsc", "assets"};

    /**
     * Linear prefix scan: "resources.arsc" matches, but "res/layout/a.xml" does not, because
     * "res/" is not a listed prefix.
     */
    public static boolean isInWhiteList(String fileName) {
        for (String str : WHITE_LIST) {
            if (fileName.startsWith(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes into zipOutputStream but does not close it; the caller owns the stream. A patch file
     * is matched by the part of its path from the last "flutter_assets" on, so a path without that
     * segment makes substring throw StringIndexOutOfBoundsException.
     */
    public static void composeFile(List<File> fileList, ZipFile apkFile, ZipOutputStream zipOutputStream) throws IOException {
        Enumeration<? extends ZipEntry> entries = apkFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            if (zipEntry == null) {
                throw new RuntimeException("apk entry is null");
            }
            String name = zipEntry.getName();
            // Entry names containing "../" are never copied to the output.
            if (!name.contains("../")) {
                boolean flag = false;
                // Example: the patch file ".../assets/flutter_assets/fonts/a.ttf" gives
                // "flutter_assets/fonts/a.ttf", and the entry "assets/flutter_assets/fonts/a.ttf"
                // ends with it, so flag turns true and that entry is left for the second pass to
                // write.
                for (File file : fileList) {
                    final String filePath = file.getPath();
                    String _filePath = filePath.substring(filePath.lastIndexOf("flutter_assets"));
                    if (name.endsWith(_filePath)) {
                        flag = true;
                    }
                }
                // Only entries that no patch file replaces and that pass the whitelist are copied
                // byte for byte under the same name.
                if (!flag) {
                    if (isInWhiteList(name)) {
                        InputStream is = apkFile.getInputStream(zipEntry);
                        try {
                            ZipEntry _zipEntry = new ZipEntry(name);
                            zipOutputStream.putNextEntry(_zipEntry);
                            byte[] bArr = new byte[BUFFER_SIZE];
                            while (true) {
                                int _byte = is.read(bArr);
                                if (_byte == -1) {
                                    break;
                                }
                                zipOutputStream.write(bArr, 0, _byte);
                            }
                            zipOutputStream.closeEntry();
                        } finally {
                            is.close();
                        }
                    }
                }
            }
        }
        // In the second pass every patch file yields exactly one entry, named "assets" +
        // File.separator + its relative path; on Android the separator is "/", which is the form
        // the first pass matched.
        for (File file : fileList) {
            final String filePath = file.getPath();
            String _filePath = filePath.substring(filePath.lastIndexOf("flutter_assets"));
            ZipEntry apkEntry = apkFile.getEntry("assets" + File.separator + _filePath);
            // No installed counterpart means the patch file is a new asset, so it is stored as is
            // rather than applied as a diff.
            if (apkEntry == null) {
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    ZipEntry _zipEntry = new ZipEntry("assets" + File.separator + _filePath);
                    zipOutputStream.putNextEntry(_zipEntry);
                    byte[] bArr = new byte[BUFFER_SIZE];
                    while (true) {
                        int _byte = fileInputStream.read(bArr);
                        if (_byte == -1) {
                            break;
                        }
                        zipOutputStream.write(bArr, 0, _byte);
                    }
                    zipOutputStream.closeEntry();
                } finally {
                    fileInputStream.close();
                }
            } else {
                // With a counterpart, BSPatch.patchFast combines the installed bytes (old) with
                // the patch file (diff) and returns the whole new file in memory, which is written
                // under the installed entry's name.
                InputStream apkInputStream = apkFile.getInputStream(apkEntry);
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    byte[] patch = BSPatch.patchFast(apkInputStream, fileInputStream);
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(patch);
                    ZipEntry _zipEntry = new ZipEntry(apkEntry.getName());
                    zipOutputStream.putNextEntry(_zipEntry);
                    byte[] bArr = new byte[BUFFER_SIZE];
                    while (true) {
                        int _byte = byteArrayInputStream.read(bArr);
                        if (_byte == -1) {
                            break;
                        }
                        zipOutputStream.write(bArr, 0, _byte);
                    }
                    zipOutputStream.closeEntry();
                    byteArrayInputStream.close();
                } finally {
                    try {
                        apkInputStream.close();
                    } finally {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    }
                }
            }
        }

        // Carries the installed APK's zip comment over to the composed APK.
        zipOutputStream.setComment(apkFile.getComment());
    }

    /**
     * Returns true if the APK was already composed and the patch is not forced, if the patch has
     * no assets directory, or after a successful compose. Returns false if ApplicationInfo is
     * missing or any Throwable occurs, leaving the flag unset so the next call retries.
     */
    public static boolean composeFlutterRes(Context context, PatchLoadCallback hotFixInterface, FlutterPatch patch,
                                            String apkPath) {
        hotFixInterface.logNotify("开始压缩资源目录", "FlutterSoDiffCompose");
        SharedPreferences sharedPreferences = LocalPatchCache.getFlutterSharedPreferences(context);
        boolean flutterResCompose = sharedPreferences.getBoolean("flutterResCompose", false);
        if (flutterResCompose && !patch.isForceUpdate()) {
            hotFixInterface.logNotify("FLUTTER_SO_LOAD_RESULT == true", "FlutterSoDiffCompose");
            return true;
        }

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo == null) {
            hotFixInterface.logNotify("applicationInfo == null", "flutter res");
            return false;
        }

        ZipFile zipFile = null;

        try {
            // Both outputs are removed first so a stale APK cannot survive a failed run; the final
            // APK only reappears by copying the temp file after the zip is complete.
            File apk = new File(LocalPatchCache.PATCH_FLUTTER_LOCAL_APK_PATH, "flutterAssets.apk");
            apk.delete();
            File apk_temp = new File(LocalPatchCache.PATCH_FLUTTER_LOCAL_APK_PATH, "flutterAssetsTemp.apk");
            if (apk_temp.exists()) {
                hotFixInterface.logNotify("!flutterAssetsApk.exists()", "FlutterResDiffCompose");
                apk_temp.delete();
            }
            zipFile = new ZipFile(applicationInfo.sourceDir);

            File resFile = new File(apkPath, "assets");
            // A patch without assets counts as done, and the flag makes later calls return early.
            if (!resFile.exists()) {
                hotFixInterface.logNotify("资源文件目录不存在", "FlutterResDiffCompose");
                LocalPatchCache.getFlutterSharedPreferences(context).edit().putBoolean("flutterResCompose", true).apply();
                return true;
            }
            List<File> arrayList = new ArrayList<>();
            hotFixInterface.logNotify("获取文件列表", "FlutterResDiffCompose");
            getComposeFileList(resFile, arrayList);
            ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(apk_temp));
            long startTime = System.currentTimeMillis();
            try {
                composeFile(arrayList, zipFile, outputStream);
            } finally {
                // Closing writes the zip's central directory, so the temp file is only complete
                // after this, and the copy must follow it.
                outputStream.close();
            }
            long endTime = System.currentTimeMillis();
            hotFixInterface.logNotify("生成资源apk时间 = " + (endTime - startTime), "FlutterResDiffCompose");
            startTime = System.currentTimeMillis();
            IOUtils.copyFile(apk_temp, apk);
            endTime = System.currentTimeMillis();
            hotFixInterface.logNotify("复制apk时间 = " + (endTime - startTime), "FlutterResDiffCompose");
            // The MD5 of the temp file is stored under the final file's name, "flutterAssets.apk";
            // the final file is a copy of the temp file, so the value applies to it.
            LocalPatchCache.getFlutterSharedPreferences(context).edit().putString(apk.getName(), DYMD5Utils.getFileMD5(apk_temp)).apply();
            IOUtils.closeQuietly(zipFile);
            // The flag is written last, so it is set only when every earlier step succeeded.
            LocalPatchCache.getFlutterSharedPreferences(context).edit().putBoolean("flutterResCompose", true).apply();
        } catch (Throwable t) {
            hotFixInterface.exceptionNotify(t, "FlutterResDiffCompose load");
            return false;
        } finally {
            IOUtils.closeQuietly(zipFile);
        }
        return true;
    }

    /**
     * Depth-first walk that appends only regular files, never directories; for example,
     * flutter_assets/{a.png, fonts/b.ttf} yields both files.
     */
    public static void getComposeFileList(File file, List<File> list) {
        if (file.isDirectory()) {
            for (File listFile : file.listFiles()) {
                getComposeFileList(listFile, list);
            }
            return;
        }
        list.add(file);
    }


}
