/*
 * Installs a downloaded APK by sending an ACTION_VIEW intent with the APK MIME type. Before that,
 * installApk can call checkPackageName, which parses the archive and accepts it only when its
 * package name matches the running app. An APK that fails the check is deleted instead of
 * installed.
 */
package cn.dalroro.university.lib.launch.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.DYFileUtils;
import com.orhanobut.logger.MasterLog;

import java.io.File;

public class InstallUtils {

    public static PatchRedirect patchRedirect;
    public static final String TAG = "InstallUtils";

    /**
     * Returns true only when the archive parses and its package name equals the context's package
     * name. An unparseable file, an empty name or any exception gives false.
     */
    public static boolean checkPackageName(Context context, File apkFile) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, apkFile}, null, patchRedirect, true, 3338, new Class[]{Context.class, File.class}, Boolean.TYPE);
        if (result.isSupport)
            return (Boolean) result.result;
        try {
            MasterLog.m(TAG,
                    "check apk path: " + apkFile.getAbsolutePath());
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            if (packageInfo == null || TextUtils.isEmpty(packageInfo.packageName)) {
                MasterLog.m(TAG,
                        "apk packageName unavailable");
                return false;
            }
            MasterLog.m(TAG,
                    "apk packageName: " + packageInfo.packageName);
            MasterLog.m(TAG,
                    "app packageName: " + context.getPackageName());
            return TextUtils.equals(context.getPackageName(), packageInfo.packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null context does nothing. With needCheck set, a failed check deletes the file and returns
     * without starting any install.
     */
    public static void installApk(File f, Context context, boolean needCheck) {
        if (PatchProxy.proxy(new Object[]{f, context, new Byte(needCheck ? (byte) 1 : (byte) 0)}, null, patchRedirect, true, 3337, new Class[]{File.class, Context.class, Boolean.TYPE}, Void.TYPE).isSupport) return;
        if (context == null) return;
        if (needCheck) {
            boolean result = checkPackageName(context, f);
            MasterLog.m(TAG,
                    "checkPackageName result: " + result);
            if (!result) {
                DYFileUtils.deleteFile(f.getAbsolutePath());
                return;
            }
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= 24) {
                // setFlags replaces all flags, so it must run before the NEW_TASK flag is added
                // below, or it would erase that flag.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(context,
                        "cn.dalroro.stellartv.provider",
                        f),
                        "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(f),
                        "application/vnd.android.package-archive");
            }
            // Starting an activity from a non-Activity context, such as the download service,
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            MasterLog.d(TAG,
                    e.getMessage());
        }
    }
}
