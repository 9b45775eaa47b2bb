package com.evmeto.lib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission groups by request code; 22 is storage, which the launcher, the file browser and
 * image saving need.
 */
public class DYPermissionUtils {

    public static final int CODE_STORAGE = 22;

    public static String[] getPermissions(int code) {
        if (code == CODE_STORAGE) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[0];
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the group is granted; otherwise asks for it, and the answer reaches the
     * activity's onRequestPermissionsResult with the same code.
     */
    public static boolean checkPermissions(Activity activity, int code) {
        String[] permissions = getPermissions(code);
        if (hasPermissions(activity, permissions)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, permissions, code);
        return false;
    }
}
