/*
 * Static entry point that loads the native library, prepares runtime files and starts the native
 * SDK. sdkInit records the Android ID and display metrics, then copies the MediaPlugin and Lua
 * assets for the device's CPU ABI into the app's files directory before calling nativeSdkInit with
 * that directory. The asset copy walks directories recursively through copyAssetsDirTo, which
 * hands single files to copyAssetsFileTo. onLog forwards native log lines to the callback set by
 * installLogger, and getDeviceInfo relies on the statics filled by sdkInit.
 */
package com.dalroro.playenginesdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class Sdk {
    public static PatchRedirect patch$Redirect;
    /**
     * Null until installLogger is called; onLog then drops every message.
     */
    public static ILogCallback sLogger;
    /**
     * sAndroidId and sDisplayMetrics stay null until sdkInit runs.
     */
    public static String sAndroidId;
    public static DisplayMetrics sDisplayMetrics;

    static {
        // Runs once at class load, so the native methods below are bound before any static method
        // executes.
        System.loadLibrary("evlarex");
    }

    public static native void nativeSdkUninit();

    public static native void nativeSdkInit(String workDir, String did, String appId, String appKey);

    public static native void nativeResetDid(String did);

    public static void copyAssetsDirTo(Context context, String assetPath, String toDir) {
        if (PatchProxy.proxy(new Object[]{context, assetPath, toDir}, null, patch$Redirect, true, 7862, new Class[]{Context.class, String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        String[] lists;
        try {
            // If the asset path cannot be listed the copy ends silently, with no directory
            // created.
            lists = context.getAssets().list(assetPath);
        } catch (Exception e) {
            return;
        }

        File d = new File(toDir);
        // The target directory is created with all its parents. If that fails the whole subtree is
        // skipped.
        if (!d.exists() && !d.mkdirs()) {
            Log.i("VideoEngine", "make dir " + toDir + " fail");
            return;
        }

        int i = 0;

        while (i < lists.length) {
            String tmp = assetPath + "/" + lists[i];

            // An entry that can be opened is a file, otherwise it is treated as a directory
            try {
                InputStream inputStream = context.getAssets().open(tmp);
                inputStream.close();
                // A file entry is reopened inside copyAssetsFileTo under the same assetPath.
                copyAssetsFileTo(context, assetPath, toDir, lists[i]);
            } catch (Exception e) {
                // Recurses with both paths extended by the entry name. For example, entry "cURL"
                // under "lua" is copied from "lua/cURL" into toDir + "/cURL".
                copyAssetsDirTo(context, tmp, toDir + "/" + lists[i]);
            }

            ++i;
        }

    }

    public static void copyAssetsFileTo(Context context, String fromDir, String toDir, String assetName) {
        if (PatchProxy.proxy(new Object[]{context, fromDir, toDir, assetName}, null, patch$Redirect, true, 7863, new Class[]{Context.class, String.class, String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        // Try-with-resources closes both streams even when the copy fails. Errors are only
        // printed, so a failed copy leaves a missing or partial file.
        try (InputStream is = context.getAssets().open(fromDir + "/" + assetName)) {
            // toDir must already exist; this method never creates directories.
            File f = new File(toDir, assetName);
            if (f.exists()) {
                // Deleting first guarantees the asset replaces any earlier copy instead of being
                // appended to it.
                f.delete();
            }
            try (OutputStream os = new FileOutputStream(f)) {
                byte[] buffer = new byte[10240];
                int len = 0;
                // Copies in 10240-byte chunks until read returns -1 at end of stream.
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void installLua(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, patch$Redirect, true, 7861, new Class[]{Context.class}, Void.TYPE).isSupport) {
            return;
        }
        String luaDir = context.getFilesDir().getPath() + "/lua";
        String from = "lua";
        copyAssetsDirTo(context, from, luaDir);
        // Picks the ABI-specific subfolder, for example "luabin/arm64-v8a" on a 64-bit ARM device.
        from = "luabin/" + Build.CPU_ABI;
        copyAssetsFileTo(context, from, luaDir, "cjson.so");
        // This target needs luaDir/cURL to exist already, since copyAssetsFileTo does not create
        // it.
        copyAssetsFileTo(context, from, luaDir + "/cURL", "lcurl.so");
    }

    public static void installMediaPlugin(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, patch$Redirect, true, 7860, new Class[]{Context.class}, Void.TYPE).isSupport) {
            return;
        }
        String toDir = context.getFilesDir().getPath() + "/MediaPlugin";
        String from = "MediaPlugin/" + Build.CPU_ABI;
        copyAssetsDirTo(context, from, toDir);
    }

    public static void installLogger(ILogCallback logger) {
        // Not routed through PatchProxy. A null logger is accepted and simply silences onLog.
        sLogger = logger;
    }

    public static void sdkInit(Context context, String did, String appId, String appKey) {
        if (PatchProxy.proxy(new Object[]{context, did, appId, appKey}, null, patch$Redirect, true, 7857, new Class[]{Context.class, String.class, String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        sAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sDisplayMetrics = context.getResources().getDisplayMetrics();
        // An empty or null did is replaced with "adr_" followed by the Android ID, for example
        // "adr_" + sAndroidId.
        if (did == null || did.equals("")) {
            did = "adr_" + sAndroidId;
        }
        com.evlarex.videolib.Sdk.init(context);
        // Both asset installs finish before nativeSdkInit receives the files directory as workDir.
        installMediaPlugin(context);
        installLua(context);
        nativeSdkInit(context.getFilesDir().getPath(), did, appId, appKey);
    }

    public static void sdkUninit() {
        if (PatchProxy.proxy(new Object[0], null, patch$Redirect, true, 7858, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        nativeSdkUninit();
    }

    public static void resetDid(String did) {
        if (PatchProxy.proxy(new Object[]{did}, null, patch$Redirect, true, 7859, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        nativeResetDid(did);
    }

    public static void onLog(String tag, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, msg}, null, patch$Redirect, true, 7865, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        // Any exception, including the NullPointerException when no logger is installed, is
        // swallowed, so a log call never fails the caller.
        try {
            sLogger.onLog(tag, msg);
        } catch (Exception e) {
        }
    }

    /**
     * Call only after sdkInit: before it sDisplayMetrics is null and building the resolution field
     * throws, and the Android ID appears as "null".
     */
    public static String getDeviceInfo() {
        PatchProxyResult dispatchGia = PatchProxy.proxy(new Object[0], null, patch$Redirect, true, 7864, new Class[0], String.class);
        if (dispatchGia.isSupport) {
            return (String) dispatchGia.result;
        }
        String info = "MANUFACTURER:" + Build.MANUFACTURER;
        info += ",PRODUCT:" + Build.PRODUCT;
        info += ",BRAND:" + Build.BRAND;
        info += ",MODEL:" + Build.MODEL;
        info += ",BOARD:" + Build.BOARD;
        info += ",DEVICE:" + Build.DEVICE;
        info += ",SERIAL:" + Build.SERIAL;
        info += ",HARDWARE:" + Build.HARDWARE;
        info += ",ID:" + Build.ID;
        info += ",SDK_INT:" + Build.VERSION.SDK_INT;
        info += ",VERSION:" + Build.VERSION.RELEASE;
        info += ",ANDROID_ID:" + sAndroidId;
        info += ",CPU_ABI:" + Build.CPU_ABI;
        info += ",RESOLUTION:" + sDisplayMetrics.widthPixels + "x" + sDisplayMetrics.heightPixels;
        return info;
    }

    public interface ILogCallback {
        public static PatchRedirect patch$Redirect = null;

        void onLog(String tag, String msg);
    }
}
