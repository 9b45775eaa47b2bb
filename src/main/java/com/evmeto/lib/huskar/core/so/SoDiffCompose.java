/*
 * Applies bsdiff patches from the Android patch under LocalPatchCache.PATCH_LOCAL_DEX_PATH to the
 * installed APK's arm64-v8a native libraries. load returns at once when "so_load_result" is set in
 * the Android shared preferences, with no force override. Otherwise it patches each file in that
 * lib directory into the private lib/compose directory. An output whose MD5 matches the value
 * recorded after its earlier compose is reused, so a run that failed partway resumes without
 * redoing finished files.
 */
package com.evmeto.lib.huskar.core.so;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.base.bsdiff.BSPatch;
import com.evmeto.lib.huskar.core.PatchLoadCallback;
import com.evmeto.lib.huskar.core.local.LocalPatchCache;
import com.evmeto.lib.huskar.core.utils.IOUtils;
import com.evmeto.lib.utils.DYMD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SoDiffCompose {
    public static PatchRedirect patch$Redirect;

    /**
     * Returns true if already done or once every library is composed or verified. Returns false if
     * ApplicationInfo is missing, a library has no base entry, or any Throwable occurs.
     */
    public static boolean load(Context context, PatchLoadCallback hotFixInterface) {
        SharedPreferences sharedPreferences = LocalPatchCache.getAndroidSharedPreferences(context);
        boolean loadResult = sharedPreferences.getBoolean("so_load_result", false);
        if (loadResult) {
            hotFixInterface.logNotify("SO_LOAD_RESULT == true", "line 28");
            return true;
        }

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo == null) {
            hotFixInterface.logNotify("applicationInfo == null", "line 33");
            return false;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(applicationInfo.sourceDir);

            InputStream oldInputStream = null;
            InputStream diffInputStream = null;
            File targetFile = null;
            File soDir = new File(LocalPatchCache.PATCH_LOCAL_DEX_PATH, "lib");
            if (soDir.exists() && soDir.isDirectory()) {
                File[] files = soDir.listFiles();
                for (File file : files) {
                    long start = System.currentTimeMillis();
                    targetFile = new File(context.getDir("lib", 0), "compose/" + file.getName());
                    if (targetFile.exists()) {
                        // already composed with a matching checksum
                        String md5 = DYMD5Utils.getFileMD5(targetFile);
                        String originMD5 = sharedPreferences.getString(file.getName(), "");
                        // Reuse requires the checksum recorded after a previous successful patch
                        // of this file; a missing record or a changed file falls through to
                        // patching again.
                        if (originMD5.equals(md5)) {
                            continue;
                        }
                    } else {
                        File pFile = targetFile.getParentFile();
                        pFile.mkdirs();
                    }
                    // A missing arm64-v8a entry returns false before the flag is set, so the next
                    // call retries and skips the files already verified by MD5.
                    String entryPath = "lib/arm64-v8a/" + file.getName();
                    ZipEntry zipEntry = zipFile.getEntry(entryPath);
                    if (zipEntry != null) {
                        try {
                            oldInputStream = zipFile.getInputStream(zipEntry);
                            diffInputStream = new FileInputStream(file);
                            BSPatch.patchFast(oldInputStream, diffInputStream, targetFile);
                        } finally {
                            IOUtils.closeQuietly(oldInputStream);
                            IOUtils.closeQuietly(diffInputStream);
                        }
                        // This record, keyed by the library name, is what the MD5 check compares
                        // against on later calls.
                        LocalPatchCache.getAndroidSharedPreferences(context).edit().putString(
                                targetFile.getName(), DYMD5Utils.getFileMD5(targetFile)).apply();
                        long end = System.currentTimeMillis();
                        hotFixInterface.logNotify("compose " + file.getPath() + " time = " + (end - start), "76");
                    } else {
                        return false;
                    }
                }
            }
            IOUtils.closeQuietly(zipFile);
            hotFixInterface.logNotify("so compose true", "85");
            // Written only after every library is composed or verified; once it is set, this
            // method returns true without composing again.
            LocalPatchCache.getAndroidSharedPreferences(context).edit().putBoolean("so_load_result", true).apply();

        } catch (Throwable e) {
            hotFixInterface.exceptionNotify(e, "SoDiffCompose load");
            return false;
        } finally {
            IOUtils.closeQuietly(zipFile);
        }
        return true;
    }
}
