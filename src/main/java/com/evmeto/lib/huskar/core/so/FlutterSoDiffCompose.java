/*
 * Applies bsdiff patches from a Flutter patch to the installed APK's arm64-v8a native libraries.
 * load returns early when "so_load_result" is set in the Flutter shared preferences and the patch
 * is not forced. Otherwise it patches each file in the patch's lib directory against
 * lib/arm64-v8a/<same name> in the installed APK and writes the result into the private
 * flutter_lib/compose directory. Each result's MD5 is stored under its file name, and the flag is
 * set only after every file succeeds.
 */
package com.evmeto.lib.huskar.core.so;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.base.bsdiff.BSPatch;
import com.evmeto.lib.huskar.core.FlutterPatch;
import com.evmeto.lib.huskar.core.PatchLoadCallback;
import com.evmeto.lib.huskar.core.local.LocalPatchCache;
import com.evmeto.lib.huskar.core.utils.IOUtils;
import com.evmeto.lib.utils.DYFileUtils;
import com.evmeto.lib.utils.DYMD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FlutterSoDiffCompose {
    public static PatchRedirect patch$Redirect;

    public static boolean load(Context context, PatchLoadCallback hotFixInterface, FlutterPatch patch, String apkPath) {
        hotFixInterface.logNotify("flutter so开始合成", "FlutterSoDiffCompose");
        SharedPreferences sharedPreferences = LocalPatchCache.getFlutterSharedPreferences(context);
        boolean flutterResCompose = sharedPreferences.getBoolean("so_load_result", false);

        // A forced patch ignores the stored flag and always recomposes.
        if (flutterResCompose && !patch.isForceUpdate()) {
            hotFixInterface.logNotify("FLUTTER_SO_LOAD_RESULT == true", "FlutterSoDiffCompose");
            return true;
        }

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo == null) {
            hotFixInterface.logNotify("applicationInfo == null", "FlutterSoDiffCompose");
            return false;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(applicationInfo.sourceDir);

            InputStream oldInputStream = null;
            InputStream diffInputStream = null;
            File targetFile = null;
            // getDir with mode 0 (Context.MODE_PRIVATE) creates the private flutter_lib directory
            // if needed, and makeDirs ensures that its compose child exists.
            final File targetDir = new File(context.getDir("flutter_lib", 0), "compose");
            DYFileUtils.makeDirs(targetDir.getPath());
            File soDir = new File(apkPath, "lib");
            // If the patch has no lib directory, nothing is composed, yet the flag is still set
            // and true is returned.
            if (soDir.exists() && soDir.isDirectory()) {
                final File[] files = soDir.listFiles();
                for (File file : files) {
                    long start = System.currentTimeMillis();
                    targetFile = new File(targetDir, file.getName());
                    // An existing output is always deleted and rebuilt; no checksum is consulted
                    // here.
                    if (targetFile.exists()) {
                        targetFile.delete();
                    } else {
                        File pFile = targetFile.getParentFile();
                        pFile.mkdirs();
                    }
                    // Only the arm64-v8a ABI is looked up. A file with no such entry ends the call
                    // with false, keeping the outputs made so far but leaving the flag unset.
                    final String entryPath = "lib/arm64-v8a/" + file.getName();
                    final ZipEntry zipEntry = zipFile.getEntry(entryPath);

                    if (zipEntry != null) {
                        try {
                            oldInputStream = zipFile.getInputStream(zipEntry);
                            diffInputStream = new FileInputStream(file);
                            BSPatch.patchFast(oldInputStream, diffInputStream, targetFile);
                        } finally {
                            IOUtils.closeQuietly(oldInputStream);
                            IOUtils.closeQuietly(diffInputStream);
                        }
                        // The MD5 is recorded after both streams are closed, keyed by the
                        // library's file name.
                        LocalPatchCache.getFlutterSharedPreferences(context).edit().putString(
                                targetFile.getName(), DYMD5Utils.getFileMD5(targetFile)).apply();
                        long end = System.currentTimeMillis();
                        hotFixInterface.logNotify("compose " + file.getPath() + " time = " + (end - start), "FlutterSoDiffCompose");
                    } else {
                        return false;
                    }
                }
            }
            IOUtils.closeQuietly(zipFile);
            LocalPatchCache.getFlutterSharedPreferences(context).edit().putBoolean("so_load_result", true).apply();

        } catch (Throwable e) {
            hotFixInterface.exceptionNotify(e, "SoDiffCompose load");
            return false;
        } finally {
            IOUtils.closeQuietly(zipFile);
        }
        return true;
    }
}
