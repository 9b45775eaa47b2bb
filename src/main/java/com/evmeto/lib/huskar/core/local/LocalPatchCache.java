/*
 * Keeps the metadata of the last Android and Flutter patches in two separate private
 * SharedPreferences files and fixes where their archives and extracted files live on disk. Each
 * getter returns a default when nothing is stored, and an Android app-version entry of 0 means no
 * patch is saved. The save methods stamp each record with the running app's version code, so the
 * loaders in this package can drop a patch after an app upgrade. The clean methods empty one
 * preferences file and delete that side's folders, leaving the other side untouched.
 */
package com.evmeto.lib.huskar.core.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.AndroidPatch;
import com.evmeto.lib.huskar.core.FlutterPatch;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYFileUtils;

import java.io.File;

/**
 * Function: 本地补丁信息缓存
 */
public class LocalPatchCache {

    public static PatchRedirect patch$Redirect;
    /**
     * Holds the app's version code at save time, not the patch version; 0, the default, means no
     * Android patch is recorded.
     */
    public static final String HUSKAR_VERSIONCODE_KEY = "huskar_versioncode_key";
    public static final String HUSKAR_PATCH_VERSION_KEY = "huskar_patch_version_key";
    public static final String HUSKAR_NAME_KEY = "huskar_name_key";
    public static final String HUSKAR_KEY = "huskar_key";
    public static final String HUSKAR_MD5_KEY = "huskar_md5_key";
    public static final String HUSKAR_TYPE_KEY = "huskar_type_key";
    public static final String FLUTTER_HUSKAR_MD5_KEY = "flutter_huskar_md5_key";
    public static final String FLUTTER_HUSKAR_VERSIONCODE_KEY = "flutter_huskar_versioncode_key";
    public static final String FLUTTER_HUSKAR_KEY = "flutter_huksar_key";

    public static final String FLUTTER_HUSKAR_GRAYSCALE_KEY = "flutter_huskar_grayscale_key";

    /**
     * 记录补丁包对应的app版本，当app版本与补丁不匹配时，把该补丁废弃
     */
    public static final String FLUTTER_HUSKAR_APP_VERSION_KEY = "flutter_huskar_app_version_key";

    /**
     * Android patch archive, placed in a per-package folder so each app's files stay separate.
     */
    public static final String PATCH_LOCAL_PATH = DYFileUtils.getRootFile(
            File.separator + "douyu" + File.separator + "huskar" + File.separator + DYAppUtils.getPackageName() + File.separator + "patch.zip")
            .getAbsolutePath();

    /**
     * Parent folder of PATCH_LOCAL_PATH, so deleting it in cleanAndroidPatch also removes
     * patch.zip.
     */
    public static final String PATCH_LOCAL_DEX_PATH = DYFileUtils.getRootFile(File.separator + "douyu" + File.separator + "huskar" + File.separator + DYAppUtils.getPackageName())
            .getAbsolutePath();
    /**
     * Flutter counterparts of the two Android paths above, again with one path the parent folder
     * of the other.
     */
    public static final String PATCH_FLUTTER_LOCAL_PATH = DYFileUtils.getRootFile(File.separator + "douyu" + File.separator + "huskar_flutter" + File.separator + DYAppUtils.getPackageName() + File.separator + "patch.zip")
            .getAbsolutePath();
    public static final String PATCH_FLUTTER_LOCAL_APK_PATH = DYFileUtils.getRootFile(File.separator + "douyu" + File.separator + "huskar_flutter" + File.separator + DYAppUtils.getPackageName())
            .getAbsolutePath();

    /**
     * get android patch version
     *
     * @param context
     * @return
     */
    public static String getPatchVersion(Context context) {
        SharedPreferences sp = getAndroidSharedPreferences(context);
        // The version-code entry acts as the saved flag. When it is 0 the method answers "0"
        // without reading the patch version, and the network request sends that as patchVersion.
        // When it is set but the version string is absent, null is returned.
        int versionCode = sp.getInt(HUSKAR_VERSIONCODE_KEY, 0);
        if (versionCode != 0)
            return sp.getString(HUSKAR_PATCH_VERSION_KEY, null);
        else
            return "0";
    }

    /**
     * get android patch versionCode
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        SharedPreferences sp = getAndroidSharedPreferences(context);
        return sp.getInt(HUSKAR_VERSIONCODE_KEY, 0);
    }

    /**
     * get Android patch name
     *
     * @param context
     * @return
     */
    public static String getName(Context context) {
        SharedPreferences sp = getAndroidSharedPreferences(context);
        return sp.getString(HUSKAR_NAME_KEY, "");
    }

    /**
     * get Android patch md5
     *
     * @param context
     * @return
     */
    public static String getMD5(Context context) {
        SharedPreferences sp = getAndroidSharedPreferences(context);
        return sp.getString(HUSKAR_MD5_KEY, "");
    }

    /**
     * get Android patch type
     *
     * @param context
     * @return
     */
    public static int getType(Context context) {
        SharedPreferences sp = getAndroidSharedPreferences(context);
        return sp.getInt(HUSKAR_TYPE_KEY, 0);
    }

    /**
     * 获取 flutter 补丁包的 md5 信息
     *
     * @param context
     * @return
     */
    public static String getFlutterMD5(Context context) {
        SharedPreferences sp = getFlutterSharedPreferences(context);
        return sp.getString(FLUTTER_HUSKAR_MD5_KEY, "");
    }

    /**
     * 获取 flutter 补丁包的版本信息
     *
     * @param context
     * @return
     */
    public static String getFlutterVersionCode(Context context) {
        SharedPreferences sp = getFlutterSharedPreferences(context);
        // Stored as a string; "0" when nothing is cached, and the network request sends this value
        // as flutterVersionCode.
        return sp.getString(FLUTTER_HUSKAR_VERSIONCODE_KEY, "0");
    }

    public static String getFlutterGrayscale(Context context) {
        SharedPreferences sp = getFlutterSharedPreferences(context);
        return sp.getString(FLUTTER_HUSKAR_GRAYSCALE_KEY, "");
    }

    public static int getFlutterAppVersion(Context context) {
        SharedPreferences sp = getFlutterSharedPreferences(context);
        // Returns 0 when unset, and LocalPatchLoader treats 0 as a reason to clean the Flutter
        // cache.
        return sp.getInt(FLUTTER_HUSKAR_APP_VERSION_KEY, 0);
    }

    /**
     * 保存android 相关补丁信息
     *
     * @param context
     * @param patch
     */
    public static void saveAndroidPatch(Context context, AndroidPatch patch) {
        SharedPreferences.Editor editor = getAndroidSharedPreferences(context).edit();
        // Empties the file before writing, so the new entries replace the previous patch's record
        // as a whole.
        editor.clear().apply();
        // Removes the "compose" folder inside the app-private "lib" directory, the same one
        // cleanAndroidPatch deletes, so files from an earlier patch are not left behind.
        DYFileUtils.deleteFile(new File(context.getDir("lib", Context.MODE_PRIVATE), "compose").getPath());
        // Saving the current app version ties the patch to this build; once the app updates,
        // LocalPatchLoader sees a mismatch and cleans the patch.
        editor.putInt(HUSKAR_VERSIONCODE_KEY, DYAppUtils.getVersionCode()); //受app版本影响
        editor.putString(HUSKAR_PATCH_VERSION_KEY, patch.getPatchVersion());
        editor.putString(HUSKAR_NAME_KEY, patch.getName());
        editor.putString(HUSKAR_MD5_KEY, patch.getMd5());
        editor.putInt(HUSKAR_TYPE_KEY, patch.getType());
        editor.apply();
    }

    /**
     * 保存 flutter 补丁相关信息到xml中
     *
     * @param context
     * @param patch
     */
    public static void saveFlutterPatch(Context context, FlutterPatch patch) {
        SharedPreferences.Editor editor = getFlutterSharedPreferences(context).edit();
        // All four Flutter keys are overwritten, and unlike saveAndroidPatch no file is cleared or
        // deleted here.
        editor.putString(FLUTTER_HUSKAR_MD5_KEY, patch.getMd5());
        editor.putString(FLUTTER_HUSKAR_VERSIONCODE_KEY, patch.getFlutterVersion());
        editor.putString(FLUTTER_HUSKAR_GRAYSCALE_KEY, patch.getFlutterGrayscale());
        // Read back by getFlutterAppVersion; LocalPatchLoader discards the Flutter patch when this
        // differs from the running app's version.
        editor.putInt(FLUTTER_HUSKAR_APP_VERSION_KEY, DYAppUtils.getVersionCode());
        editor.apply();
    }

    /**
     * clean android patch
     *
     * @param context
     */
    public static void cleanAndroidPatch(Context context) {
        SharedPreferences.Editor editor = getAndroidSharedPreferences(context).edit();
        // After this, getVersionCode returns 0 and getPatchVersion returns "0".
        editor.clear().apply();

        {
            File dexDir = new File(PATCH_LOCAL_DEX_PATH);
            // Removes the whole per-package folder, including patch.zip.
            DYFileUtils.deleteFile(dexDir.getPath());
        }
        {
            File soDir = new File(context.getDir("lib", Context.MODE_PRIVATE), "compose");
            // Same folder that saveAndroidPatch deletes before it writes a new record.
            DYFileUtils.deleteFile(soDir.getPath());
        }
    }

    /**
     * 清理flutter的补丁包相关信息，包括 sp 和本地缓存的文件
     *
     * @param context
     */
    public static void cleanFlutterPatch(Context context) {
        SharedPreferences.Editor editor = getFlutterSharedPreferences(context).edit();
        // After this, getFlutterVersionCode returns "0" and getFlutterAppVersion returns 0.
        editor.clear().apply();
        {
            File flutterDir = new File(PATCH_FLUTTER_LOCAL_APK_PATH);
            // Removes the per-package Flutter folder, including its patch.zip.
            DYFileUtils.deleteFile(flutterDir.getPath());
        }
        {
            // Flutter files use their own "flutter_lib" app-private directory, separate from the
            // Android "lib" one.
            File flutterDir = new File(context.getDir("flutter_lib", Context.MODE_PRIVATE), "compose");
            DYFileUtils.deleteFile(flutterDir.getPath());
        }
    }

    /**
     * Both accessors open their file in private mode. The Android and Flutter records live in
     * different files, so clearing one never touches the other.
     */
    public static SharedPreferences getAndroidSharedPreferences(Context context) {
        return context.getSharedPreferences(HUSKAR_KEY, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getFlutterSharedPreferences(Context context) {
        return context.getSharedPreferences(FLUTTER_HUSKAR_KEY, Context.MODE_PRIVATE);
    }
}
