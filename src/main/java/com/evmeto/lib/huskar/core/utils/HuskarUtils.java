/*
 * Decides whether patched Flutter assets and a composed libapp.so may be used, from two success
 * flags in the Flutter shared preferences, the presence of the composed files, an MD5 match
 * against a tag stored in the same preferences, and the debug flag. canLoadFlutterResource answers
 * yes or no for the asset package, while getLibAppSo returns either the path of a verified
 * composed library or the bare name "libapp.so" as the fallback. Both methods read the same keys,
 * so whatever composes the files must write the flags and MD5 tags before either method runs.
 */
package com.evmeto.lib.huskar.core.utils;

import android.content.Context;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.local.LocalPatchCache;
import com.evmeto.lib.utils.DYMD5Utils;

import java.io.File;

public class HuskarUtils {
    public static PatchRedirect patch$Redirect;

    /**
     * Each failed check logs its reason and returns false; true needs both flags, the asset file,
     * a matching MD5 and a non-debug build.
     */
    public static boolean canLoadFlutterResource() {
        //1.获取是否合成成功标志
        if (!LocalPatchCache.getFlutterSharedPreferences(DYEnvConfig.application).getBoolean("flutterResCompose", false)) {
            StepLog.logMessage("huskar", "资源未合成成功，资源不加载");
            return false;
        }
        if (!LocalPatchCache.getFlutterSharedPreferences(DYEnvConfig.application).getBoolean("so_load_result", false)) {
            StepLog.logMessage("huskar", "so未合成成功，资源不加载");
            return false;
        }
        //2.判断文件是否存在
        String fileName = "flutterAssets.apk";
        File file = new File(LocalPatchCache.PATCH_FLUTTER_LOCAL_APK_PATH, fileName);
        if (!file.exists()) {
            StepLog.logMessage("huskar", "资源文件不存在，不加载");
            return false;
        }
        // The expected MD5 is stored under the file's own name, "flutterAssets.apk", as key; the
        // file's current MD5 must equal it exactly.
        String cachedTag = LocalPatchCache.getFlutterSharedPreferences(DYEnvConfig.application).getString(file.getName(), "");
        String assetsTag = DYMD5Utils.getFileMD5(file);
        if (!cachedTag.equals(assetsTag)) {
            //3.校验MD5
            StepLog.logMessage("huskar", "资源文件的MD5校验不合法，资源不加载 cache = " + cachedTag + "|assets = " + assetsTag);
            return false;
        }
        //4.是否是debug包报错
        if (DYEnvConfig.isDebug) {
            StepLog.logMessage("huskar", "DEBUG包，资源不加载");
            return false;
        }
        return true;
    }

    /**
     * Returns an absolute path only when the flags allow it, the build is not debug and a
     * "libapp.so" inside flutter_lib/compose has an MD5 equal to the stored "libapp.so" tag; in
     * every other case, including any exception, it returns the plain name "libapp.so".
     */
    public static String getLibAppSo() {
        try {
            //1.获取是否合成成功标志
            if (!LocalPatchCache.getFlutterSharedPreferences(DYEnvConfig.application).getBoolean("so_load_result", false)) {
                StepLog.logMessage("huskar", "so未合成包，so不加载");
                return "libapp.so";
            }
            //资源是否合成成功
            if (!LocalPatchCache.getFlutterSharedPreferences(DYEnvConfig.application).getBoolean("flutterResCompose", false)) {
                StepLog.logMessage("huskar", "so未合成成功，so不加载");
                return "libapp.so";
            }
            //是否是debug包
            if (DYEnvConfig.isDebug) {
                StepLog.logMessage("huskar", "DEBUG包，so不加载");
                return "libapp.so";
            }
            //查找合成目录中MD5与缓存一致的libapp.so
            String fileName = "compose";
            File dir = new File(DYEnvConfig.application.getDir("flutter_lib", Context.MODE_PRIVATE), fileName);
            if (dir.exists() && !dir.isFile()) {
                // The first file named "libapp.so" whose MD5 matches wins; a mismatch keeps
                // scanning and finally falls through to the bare-name fallback.
                for (File file : dir.listFiles()) {
                    if (file.getName().equals("libapp.so")) {
                        String fileMd5 = DYMD5Utils.getFileMD5(file);
                        String tag = LocalPatchCache.getFlutterSharedPreferences(DYEnvConfig.application).getString("libapp.so","");
                        if (fileMd5.equals(tag)) {
                            return file.getPath();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return "libapp.so";
    }
}
