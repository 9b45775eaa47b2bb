/*
 * Rebuilds the patches saved on an earlier run from LocalPatchCache, without using the network.
 * load checks the Android side and then the Flutter side. Each side yields a patch only when its
 * stored app version is non-zero, equals the running app's version code, and its patch.zip exists.
 * A version mismatch cleans that side's cache. Only the Android check reports through
 * onPatchFetched; the Flutter result reaches the caller only through the returned AllPatch.
 */
package com.evmeto.lib.huskar.core.local;

import android.content.Context;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.AllPatch;
import com.evmeto.lib.huskar.core.AndroidPatch;
import com.evmeto.lib.huskar.core.FlutterPatch;
import com.evmeto.lib.huskar.core.PatchLoadCallback;
import com.evmeto.lib.huskar.core.PatchLoader;
import com.evmeto.lib.utils.DYAppUtils;

import java.io.File;

public class LocalPatchLoader implements PatchLoader {
    public static PatchRedirect patch$Redirect;

    @Override
    public AllPatch load(Context context, PatchLoadCallback callback) {
        AndroidPatch androidPatch = loadAndroidPatch(context, callback);
        FlutterPatch flutterPatch = loadFlutterPatch(context, callback);
        return new AllPatch(androidPatch, flutterPatch);
    }

    private AndroidPatch loadAndroidPatch(Context context, PatchLoadCallback callback) {
        //检查versionCode
        int versionCode = LocalPatchCache.getVersionCode(context);
        File patchFile = new File(LocalPatchCache.PATCH_LOCAL_PATH);
        // Example: a patch saved under app version 120 is read after an upgrade to 121; 120
        // differs from 121, so the cache and files are wiped and null is returned. A never-saved
        // patch reads 0 and takes the same path.
        if (versionCode == 0 || versionCode != DYAppUtils.getVersionCode()) {
            LocalPatchCache.cleanAndroidPatch(context);
            callback.logNotify("patch is not to apply ,versionCode is " + versionCode, "loadAndroidPatch");
            callback.onPatchFetched(false, false, null);
            return null;
        }
        //检查patch.zip是否存在
        if (!patchFile.exists()) {
            // The metadata is kept here; only the missing archive stops the load.
            callback.logNotify("patch file in local is not exists", "loadAndroidPatch");
            callback.onPatchFetched(false, false, null);
            return null;
        }
        // wrap to a patch
        AndroidPatch patch = new AndroidPatch();
        // Cannot yield the "0" default here, since the stored version code was already checked to
        // be non-zero.
        patch.setPatchVersion(LocalPatchCache.getPatchVersion(context));
        patch.setMd5(LocalPatchCache.getMD5(context));
        patch.setName(LocalPatchCache.getName(context));
        patch.setType(LocalPatchCache.getType(context));
        callback.onPatchFetched(true, false, patch);
        return patch;
    }

    private FlutterPatch loadFlutterPatch(Context context, PatchLoadCallback callback) {
        File patchFile = new File(LocalPatchCache.PATCH_FLUTTER_LOCAL_PATH);
        int appVersion = LocalPatchCache.getFlutterAppVersion(context);
        // Same version rule as the Android side, but no outcome of this method calls
        // onPatchFetched.
        if (appVersion == 0 || appVersion != DYAppUtils.getVersionCode()) {
            LocalPatchCache.cleanFlutterPatch(context);
            callback.logNotify("patch is not to apply ,versionCode is " + appVersion, "loadFlutterPatch");
            return null;
        }
        if (!patchFile.exists()) {
            callback.logNotify("patch file in local is not exists", "loadFlutterPatch");
            return null;
        }
        FlutterPatch patch = new FlutterPatch();
        patch.setMd5(LocalPatchCache.getFlutterMD5(context));
        patch.setFlutterVersion(LocalPatchCache.getFlutterVersionCode(context));
        patch.setFlutterGrayscale(LocalPatchCache.getFlutterGrayscale(context));
        return patch;
    }
}
